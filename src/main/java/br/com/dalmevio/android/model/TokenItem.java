/*
 * Holds a token ID and two byte arrays and turns them into bytes and back. serialize writes an int
 * version, a long ID, then each array as an int length and its bytes, always ending with the
 * random tail. deserialize reads the same fields and leaves the tail unread.
 */
package br.com.dalmevio.android.model;

import br.com.dalmevio.android.util.ByteArrayReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.commons.lang3.ArrayUtils;

public class TokenItem extends AbstractItem {

	/**
	 * Boxed, but serialize unboxes it for writeLong, so it must be non-null first.
	 */
	private Long tokenID;
	private byte[] tokenKey;
	private byte[] halfHash2;

	public Long getTokenID() {
		return tokenID;
	}

	public void setTokenID(Long tokenID) {
		this.tokenID = tokenID;
	}

	public byte[] getTokenKey() {
		return tokenKey;
	}

	public void setTokenKey(byte[] tokenKey) {
		this.tokenKey = tokenKey;
	}

	public byte[] getHalfHash2() {
		return halfHash2;
	}

	public void setHalfHash2(byte[] halfHash2) {
		this.halfHash2 = halfHash2;
	}

	@Override
	public byte[] serialize() throws Exception {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		dataOutputStream.writeInt(this.getVersionCode());
		dataOutputStream.writeLong(this.getTokenID());
		// A 16-byte key with an empty halfHash2 gives 4 + 8 + 4 + 16 + 4 = 36 bytes before the
		// tail.
		dataOutputStream.writeInt(ArrayUtils.isEmpty(this.getTokenKey()) ? 0 : this.getTokenKey().length);
		dataOutputStream.write(ArrayUtils.isEmpty(this.getTokenKey()) ? new byte[] {} : this.getTokenKey());
		dataOutputStream.writeInt(ArrayUtils.isEmpty(this.getHalfHash2()) ? 0 : this.getHalfHash2().length);
		dataOutputStream.write(ArrayUtils.isEmpty(this.getHalfHash2()) ? new byte[] {} : this.getHalfHash2());
		writeRandomTail(dataOutputStream);

		byte[] bytes = byteArrayOutputStream.toByteArray();

		byteArrayOutputStream.close();
		dataOutputStream.close();

		return bytes;
	}

	/**
	 * Always throws, so the tail cannot be left out.
	 */
	@Override
	public byte[] serialize(boolean includeRandomTail) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	
	@Override
	public void deserialize(byte[] bytes) throws Exception {
		ByteArrayReader reader = new ByteArrayReader(bytes);

		this.setVersionCode(reader.readInteger());
		this.setTokenID(reader.readLong());
		this.setTokenKey(reader.readBytes(reader.readInteger()));
		this.setHalfHash2(reader.readBytes(reader.readInteger()));

		reader.close();
	}

}
