/*
 * Holds a token ID together with its byte-array hook; setTokenHook stores the given array
 * reference without copying it.
 */
package br.com.dalmevio.android.dto;

public class ActivatedTokenDTO {
	private byte[] tokenHook;

	private long tokenId;


	public byte[] getTokenHook(){
		return this.tokenHook;
	}

	public long getTokenId(){
		return this.tokenId;
	}


	public void setTokenHook(byte[] tokenHook){
		this.tokenHook = tokenHook;
	}

	public void setTokenId(long tokenId){
		this.tokenId = tokenId;
	}
}
