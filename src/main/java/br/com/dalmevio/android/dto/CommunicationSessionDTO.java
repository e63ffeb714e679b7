package br.com.dalmevio.android.dto;

public class CommunicationSessionDTO {
	private long sessionID;

	private byte[] sharedKey;


	public long getSessionID(){
		return this.sessionID;
	}

	public byte[] getSharedKey(){
		return this.sharedKey;
	}


	public void setSessionID(long sessionID){
		this.sessionID = sessionID;
	}

	public void setSharedKey(byte[] sharedKey){
		this.sharedKey = sharedKey;
	}
}
