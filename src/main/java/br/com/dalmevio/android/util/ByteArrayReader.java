/*
 * Reads big-endian values from a byte array and checks lengths first. A length that is negative or
 * larger than the remaining bytes becomes an IOException instead of a short read.
 */
package br.com.dalmevio.android.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ByteArrayReader extends DataInputStream {
	public ByteArrayReader(byte[] buffer) {
		super(new ByteArrayInputStream(buffer));
	}

	public int readInteger() throws IOException {
		verifyLength(4);
		return super.readInt();
	}

	public String readString(int length) throws IOException {
		verifyLength(length);
		byte[] bytes = new byte[length];
		read(bytes);
		return new String(bytes, "UTF-8");
	}

	public byte[] readBytes(int length) throws IOException {
		verifyLength(length);
		byte[] data = new byte[length];
		read(data);
		return data;
	}

	/**
	 * Expects a 4-byte count, then for each string a 4-byte length followed by that many UTF-8
	 * bytes; the count itself is not range-checked.
	 */
	public List<String> readArrayOfString() throws IOException {
		List<String> strings = new ArrayList<>();
		int count = super.readInt();
		for (int index = 0; index < count; index++) {
			strings.add(readString(readInteger()));
		}
		return strings;
	}

	/**
	 * available() on the wrapped ByteArrayInputStream is the number of bytes not yet read.
	 */
	private final void verifyLength(int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid data, had a negative length");
		} else if (length > available()) {
			throw new IOException("Invalid data, length greater than available data");
		}
	}
}
