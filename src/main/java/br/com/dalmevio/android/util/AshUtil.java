/*
 * Static helpers for current-time formatting, parsing numbers with -644 error sentinels, hex
 * conversion through Guava's base16, signature checks through LegacyUtil, digit filtering, and
 * cutting text out between markers or XML-style tags. Many methods report bad input by returning
 * null, an empty string or a sentinel instead of throwing.
 */
package br.com.dalmevio.android.util;

import app.soap.AppConstants;
import br.com.dalmevio.android.legacy.LegacyUtil;

import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AshUtil {
	/**
	 * A string that really holds -644 parses to the same value, so callers cannot tell it from a
	 * failure.
	 */
	public static final int INT_ERR = -644;

	public static final long LONG_ERR = -644;

	public AshUtil() {
	}

	public static String getSimpleDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm");

		Date currentTime = new Date();

		return sdf.format(currentTime);
	}

	public static String getFullDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		Date currentTime = new Date();

		return sdf.format(currentTime);
	}

	/**
	 * Returns false for null or empty data or signature, for a signature that is not valid hex,
	 * for a failed check, and on any exception.
	 */
	public static boolean isDataCheckSignOk(String dados, String assinatura) {
		try {

			if (AshUtil.checkStr(dados) < 1)
				return false;

			if (AshUtil.checkStr(assinatura) < 1)
				return false;

			byte dadosMatriz[] = dados.getBytes();

			byte[] assinaturaMatriz = AshUtil.getBytesFromStrHex(assinatura);

			if (assinaturaMatriz == null)
				return false;

			boolean valida = false;

			valida = LegacyUtil.verifySignature(dadosMatriz, assinaturaMatriz, AppConstants.SIGNATURE_KEY);

			return (valida);

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Keeps the text before the first occurrence of the marker, so ("abcXYdef", "XY") gives "abc".
	 * A missing marker, or a null argument caught as an exception, returns retorno unchanged.
	 */
	public static String CutDataOnString(String retorno, String finalOnda) {
		try {
			int j = retorno.indexOf(finalOnda);

			if (j < 0)
				return retorno;

			retorno = retorno.substring(0, j);

			return retorno;

		} catch (Exception e) {
			return retorno;
		}
	}

	/**
	 * Returns -1 for null and the length otherwise, so a result below 1 means null or empty.
	 */
	public static int checkStr(String s) {

		try {

			if (s == null)
				return -1;

			return s.length();

		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Uppercases first because Guava's base16 decoder accepts only uppercase digits; "0aff" gives
	 * {0x0A, 0xFF}. Odd length or any non-hex character, including spaces or line breaks, yields
	 * null.
	 */
	public static byte[] getBytesFromStrHex(String strHexCRLF) {

		if (strHexCRLF == null)
			return null;

		if (strHexCRLF.length() == 0)
			return null;

		byte resultado[] = null;

		try {

			strHexCRLF = strHexCRLF.toUpperCase();

			resultado = BaseEncoding.base16().decode(strHexCRLF);

		} catch (Exception e) {
		}

		return resultado;
	}

	public static String getHexStringFromBytes(byte bytesData[]) {

		if (bytesData == null)
			return null;

		if (bytesData.length < 1)
			return null;

		String resultado = null;

		try {
			resultado = BaseEncoding.base16().encode(bytesData);
		} catch (Exception e) {
		}

		return resultado;
	}

	/**
	 * Returns the text between the first two split characters after the label, searching from one
	 * past the label's end. Label "ID", split '|', payload "ID=|42|x" gives k=0, k2=3, z=6 and
	 * "42". A split character right after the label is skipped, and a null label or payload
	 * throws.
	 */
	public static String getDataFromLabel(String label, int split, String payload) {

		int len = label.length();

		int k = payload.indexOf(label);

		if (k < 0)
			return null;

		int k2 = payload.indexOf(split, k + len + 1);

		if (k2 <= k)
			return null;

		int z = payload.indexOf(split, k2 + 1);

		if (z <= k2)
			return null;

		String retorno = payload.substring(k2 + 1, z);

		return retorno;
	}

	/**
	 * Keeps each character that parses as one digit, then keeps only the last maximoCaracteres of
	 * them. ("(11) 98765-4321", 9) collects "11987654321" and returns "987654321". A negative
	 * maximoCaracteres makes substring throw.
	 */
	public static String getNumbersFromString(String textoOrigem, int maximoCaracteres) {

		if (textoOrigem == null)
			return "";

		if (textoOrigem.length() < 1)
			return "";

		int i;

		int z = textoOrigem.length();

		String numero;

		int num;

		String retorno = "";

		for (i = 0; i < z; i++) {

			numero = textoOrigem.substring(i, (i + 1));

			num = -1;

			try {
				num = Integer.parseInt(numero);
			} catch (Exception e) {
			}

			if (num >= 0) {
				retorno = retorno + num;
			}
		}

		z = retorno.length();

		if (z > maximoCaracteres) {
			retorno = retorno.substring(z - maximoCaracteres);
		}

		return retorno;
	}

	public static int strToIntSafe(String x) {

		try {

			return (Integer.parseInt(x));

		} catch (Exception e) {
			return INT_ERR;
		}
	}

	public static long strToLongSafe(String x) {

		try {

			return (Long.parseLong(x));

		} catch (Exception e) {
			return LONG_ERR;
		}
	}

	/**
	 * Returns the text between the first <onda> and the next </onda>, so ("<a><id>7</id></a>",
	 * "id") gives "7" and an empty element gives "". Returns null when an argument is null or
	 * empty or when either tag is missing.
	 */
	public static String RetDadosB(String srcData, String onda) {
		String serial = null;
		try {

			if (onda == null)
				return null;

			if (onda.length() == 0)
				return null;

			if (srcData == null)
				return null;

			if (srcData.length() == 0)
				return null;

			String strOndaA = "<" + onda + ">";

			String strOndaB = "</" + onda + ">";

			int ondaA = strOndaA.length();

			int xA = srcData.indexOf(strOndaA);

			if (xA < 0)
				return null;

			xA = (xA + ondaA);

			int xB = srcData.indexOf(strOndaB, xA);

			if (xB < 0)
				return null;

			if (xB <= xA)
				xB = xA;

			int x = xB - xA;

			if (x > 0) {
				serial = srcData.substring(xA, xB);
			} else {
				serial = "";
			}

		} catch (Exception e) {
		}

		return serial;
	}

	/**
	 * Works like RetDadosB but stops at the next "</" of any tag, so for "<a><b>1</b></a>" and "a"
	 * it returns "<b>1".
	 */
	public static String RetDadosPC(String srcData, String onda) {
		String serial = null;
		try {

			if (onda == null)
				return null;

			if (onda.length() == 0)
				return null;

			if (srcData == null)
				return null;

			if (srcData.length() == 0)
				return null;

			String strOndaA = "<" + onda + ">";

			int ondaA = strOndaA.length();

			int xA = srcData.indexOf(strOndaA);

			if (xA < 0)
				return null;

			xA = (xA + ondaA);

			int xB = srcData.indexOf("</", xA);

			if (xB < 0)
				return null;

			if (xB <= xA)
				xB = xA;

			int x = xB - xA;

			if (x > 0) {
				serial = srcData.substring(xA, xB);
			} else {
				serial = "";
			}
		} catch (Exception e) {
		}

		return serial;
	}

	/**
	 * Matches the opening tag only by ":onda>", so "<s:Body><x:id>5</x:id>" with "id" gives "5",
	 * while an unprefixed <id> is not found.
	 */
	public static String RetDadosTC(String srcData, String onda) {
		String serial = null;
		try {

			if (onda == null)
				return null;

			if (onda.length() == 0)
				return null;

			if (srcData == null)
				return null;

			if (srcData.length() == 0)
				return null;

			String strOndaA = ":" + onda + ">";

			int ondaA = strOndaA.length();

			int xA = srcData.indexOf(strOndaA);

			if (xA < 0)
				return null;

			xA = (xA + ondaA);

			int xB = srcData.indexOf("</", xA);

			if (xB < 0)
				return null;

			if (xB <= xA)
				xB = xA;

			int x = xB - xA;

			if (x > 0) {
				serial = srcData.substring(xA, xB);
			} else {
				serial = "";
			}
		} catch (Exception e) {
		}

		return serial;
	}
}
