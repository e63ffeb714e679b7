/*
 * Stores a key and passes it through Sha256.sha256 into the 32-byte state whenever the constructor
 * or setKey is given one. compute writes an HMAC-SHA-256 of a message under that key into a new
 * 32-byte output, and also returns it.
 */
package br.com.quatelio.dalmevio;

/** Holds a key, its SHA-256 digest and the last HMAC computed with it. */
public final class SessionKey {

	/**
	 * Leaves key null and state all zero until setKey is called.
	 */
	public SessionKey() {
	}

	public SessionKey(final byte[] K) {
		key = K;
		output = null;
		Sha256.sha256(state, null, K);
	}

	private byte[] compute(final byte[] message) {
		output = new byte[32];
		Sha256.hmacSha256(output, key, message);
		return output;
	}

	public byte[] key;
	public byte[] state = new byte[32];

	public byte[] output = null;

	public static final byte[] ZEROS = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private byte[] getState() {
		return state;
	}

	private void setKey(final byte[] value) {
		key = value;
		// output is cleared whenever the key changes, so a MAC made with the previous key does not
		// remain.
		output = null;
		Sha256.sha256(state, null, value);
	}

	private byte[] getKey() {
		return key;
	}

	private byte[] getOutput() {
		return output;
	}
}
