/*
 * Reads a whole InputStream into a String using one of four strategies chosen by an integer
 * selector, and checks server responses of the form text;hexsignature. The readers differ in how
 * they decode, where they stop, whether they close the stream and what they return on error.
 * validadeServerResponseWithSignature decodes the hex with AshUtil and verifies it through
 * LegacyUtil against AppConstants.SIGNATURE_KEY. Only after that does it compare the phrase
 * carried inside the text.
 */
package br.com.dalmevio.android.util;

import app.soap.AppConstants;
import br.com.dalmevio.android.legacy.LegacyUtil;
import br.com.dalmevio.android.type.ServerResponseValidationStatus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AshCommUtil {
	private static final int ITAMBYTEBUFF = 1024;

	private static final int ITAMMATBUFF = 32001;

	public AshCommUtil() {
	}

	/**
	 * Selectors 1, 2 and 3 pick the byte, line and stream readers; any other value, including 0 or
	 * a negative, falls to the character-by-character reader.
	 */
	public static String getData(InputStream entrada, int tipo) {

		String retorno = "";

		if (tipo == 1)
			retorno = getData1_StringBuffer(entrada);

		else if (tipo == 2)
			retorno = getData2_LineByLine(entrada);

		else if (tipo == 3)
			retorno = getData3_CollectorAndJoinLines(entrada);

		else
			// Um dado por compara -> (ERROU !!!) (tipo <= 0) || (tipo > 3))
			retorno = getDataN_OneByOne(entrada);

		return retorno;
	}

	/**
	 * Reads to end of stream, then decodes all bytes as UTF-8. Leaves the stream open and returns
	 * null on any read error.
	 */
	public static String getData1_StringBuffer(InputStream entrada) {
		String retorno = null;

		try {

			ByteArrayOutputStream sb = new ByteArrayOutputStream();

			byte[] buffer = new byte[ITAMBYTEBUFF];

			int l = 0;

			while ((l = entrada.read(buffer)) != -1)
				sb.write(buffer, 0, l);

			retorno = sb.toString("UTF-8");

		} catch (Exception e) {
		}

		return retorno;
	}

	/**
	 * Reads characters in chunks of 32000 until end of stream or a NUL character, then closes the
	 * reader and with it the stream. For "ab": slots 0 and 1 get 'a' and 'b', read() returns -1 at
	 * slot 2, cont becomes 3, and new String(buffer, 0, 2) gives "ab".
	 */
	public static String getDataN_OneByOne(InputStream entrada) {
		String retorno = null;

		try {

			int buffer[] = new int[ITAMMATBUFF];

			BufferedReader in = new BufferedReader(new InputStreamReader(entrada), (ITAMMATBUFF - 1));

			int i;

			int l;

			int p;

			int cont = 0;

			retorno = "";

			// At most 100 chunks are read, so anything beyond 3,200,000 characters is left unread.
			for (i = 0; i < 100; i++) // 100 // 3.200.000
			{
				cont = 0;

				buffer[cont] = 0;

				boolean achou_fim = false;

				for (p = 0; p < (ITAMMATBUFF - 1); p++) {
					l = in.read();

					if (l > 0) {
						buffer[p] = l;
						cont++;
					} else {
						buffer[p] = 0;
						buffer[p + 1] = 0;

						cont++;
						achou_fim = true;

						break;
					}
				}

				if (achou_fim == true) {
					if (cont == 1) {
						if (retorno != null)
							retorno = "" + retorno;
					} else {
						retorno = retorno + new String(buffer, 0, cont - 1);
					}

					break;
				}

				buffer[ITAMMATBUFF - 1] = 0;

				retorno = retorno + new String(buffer, 0, (ITAMMATBUFF - 1));
			}

			in.close();

		} catch (Exception e) {
			retorno = null;
		}

		return retorno;
	}

	/**
	 * Joins lines without separators, stopping at end of stream, at the first empty line or after
	 * 500 lines; for the lines a, b, empty, c it returns "ab". Closes the stream and returns null
	 * on an I/O error.
	 */
	public static String getData2_LineByLine(InputStream entrada) {

		String retorno = "";

		try {

			BufferedReader in = new BufferedReader(new InputStreamReader(entrada));

			int i = 0;

			for (i = 0; i < 500; i++) {

				String linha = in.readLine();

				if (linha == null)
					break;

				if (linha.length() == 0)
					break;

				retorno = retorno + linha;
			}

			in.close();

		} catch (Exception e) {
			retorno = null;
		}

		return retorno;
	}

	public static String getData4_(InputStream entrada) {
		return "";
	}

	/**
	 * Joins every line with no separator, so line breaks are dropped. Leaves the stream open and
	 * returns null if reading fails.
	 */
	public static String getData3_CollectorAndJoinLines(InputStream entrada) {
		String retorno = null;

		try {

			retorno = new BufferedReader(new InputStreamReader(entrada)).lines()
					.collect(Collectors.joining());

		} catch (Exception e) {
		}

		return retorno;
	}

	/**
	 * Only the first two ';' fields are used. For "12-abc-9;0AFF" with phrase "abc", once the
	 * signature over "12-abc-9" verifies, the second '-' field "abc" matches and VALID_DATA
	 * results. An empty or non-hex signature gives INVALID_SIGNED_DATA, and phrase must be
	 * non-null.
	 */
	public static ServerResponseValidationStatus validadeServerResponseWithSignature(String data,
			String phrase) {

		if (StringUtils.isBlank(data))
			return ServerResponseValidationStatus.BLANK_OR_NULL;

		if (!StringUtils.contains(data, ";"))
			return ServerResponseValidationStatus.INVALID_FORMAT;

		String[] parts = StringUtils.splitPreserveAllTokens(data, ";");

		String plainText = parts[0];

		String signatureHex = parts[1];

		byte dataUTF8[] = plainText.getBytes();

		byte[] signatureBytes = AshUtil.getBytesFromStrHex(signatureHex);

		if (signatureBytes == null)
			return ServerResponseValidationStatus.INVALID_SIGNED_DATA;

		boolean valida = LegacyUtil.verifySignature(dataUTF8, signatureBytes,
				AppConstants.SIGNATURE_KEY);

		if (!valida)
			return ServerResponseValidationStatus.INVALID_SIGNED_DATA;

		if (!StringUtils.contains(plainText, "-"))
			return ServerResponseValidationStatus.INVALID_UNSIGNED_DATA;

		String phraseFromPayload = StringUtils.splitPreserveAllTokens(plainText, "-")[1];

		if (!phrase.equals(phraseFromPayload))
			return ServerResponseValidationStatus.INVALID_UNSIGNED_DATA;
		else
			return ServerResponseValidationStatus.VALID_DATA;
	}
}
