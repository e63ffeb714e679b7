/*
 * Four phrase kinds as bare constants, with no codes or message resources attached.
 */
package br.com.dalmevio.android.type;

public enum PhraseType {
	DEFAULT, NUMERIC, SIGNED, NUMERIC_SIGNED
}
