/*
 * Shared string, numeric and regular-expression constants used across the utility classes, with no
 * state or behavior of their own; CryptoUtil relies on HEX_REGEX and EnvironmentUtil on the map
 * keys and separators.
 */
package br.com.dalmevio.android.util;

public final class Constants {
	private Constants() {}

	public static final String EMPTY = "";
	public static final String ASTERISK = "*";
	public static final String PIPE = "|";
	public static final String BACK_SLASH = "\\";
	public static final String HASH_TAG = "#";
	public static final String HYPHEN = "-";
	public static final String POINT = ".";
	public static final String PLUS = "+";
	public static final String UTF8 = "UTF-8";
	public static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	public static final String NAME_REGEX = "^[\\.a-z\u00c0-\u00ff A-Z0-9 ]*$";
	public static final String PASSWORD_REGEX = "^[a-zA-Z0-9]*$";
	/**
	 * The star quantifier lets the empty string match too.
	 */
	public static final String HEX_REGEX ="^[0-9a-fA-F]*$";
	public static final String SEMICOLON = ";";
	public static final String BACK_SLASH_N = "\n";

	public static final short MIN_KEY_SIZE = 16;
	public static final short MAX_KEY_SIZE = 32;

	public static final short NEW_REGISTER_ID = -1;

	public static final short EXISTING_REGISTER_ID_OFFSET = 0;

	public static final String CODE_REGION = "code";
	public static final String COUNTRY = "country";
	public static final String NUMBER_EXAMPLE = "example";

	public static final String TECHNOLOGY = "Android";

	public static final String NUMBER_PHONE_EXAMPLE = "234567890";

    public static final int DOMAIN_FAVORITE_CODE = 0;

    public static final String NULL_STRING = "null";

}
