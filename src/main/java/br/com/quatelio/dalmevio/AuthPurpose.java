/*
 * Codes run 0x00 to 0x03 in declaration order, so each code equals the constant's ordinal; private
 * helpers return a code, find a constant by its exact name, or copy the constants.
 */
package br.com.quatelio.dalmevio;

/** Purpose of a key, each with its one-byte code. */
public enum AuthPurpose {

	AUTHENTICATION((byte) 0x00),

	CHALLANGE_RESPONSE((byte) 0x01),

	SIGNATURE((byte) 0x02),

	TRANSACTION_AUTHORIZATION((byte) 0x03);

	public final byte code;

	private byte getCode() { return this.code; }

	/**
	 * Enum.valueOf matches the constant name exactly and throws IllegalArgumentException for any
	 * other string.
	 */
	private static AuthPurpose parse(final String value) { return Enum.valueOf(AuthPurpose.class, value); }

	private static AuthPurpose[] copyValues() { return AuthPurpose.values().clone(); }

	private AuthPurpose(final byte code) { this.code = code; }
}
