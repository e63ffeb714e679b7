/*
 * Text and byte helpers for server replies: cutting at a delimiter, pulling one XML-like tag body,
 * hex conversion, digit extraction, lenient number parsing, and checking a hex signature against
 * AppConstants.SIGNATURE_KEY. Most methods swallow exceptions and return null, false or a fixed
 * fallback value instead of throwing.
 */
package app.soap;

import br.com.dalmevio.android.legacy.LegacyUtil;
import br.com.quatelio.dalmevio.secure.UpSec;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String parsing, byte encoding/decoding and signature check helpers.
 */
public class ResponseParser {

    public static String truncateAt(String src, String delimiter) {
        String res = src;
        try {
            int pos = res.indexOf(delimiter);
            // Keeps everything before the first delimiter: "abc;def" with ";" gives "abc". Without
            // a match, or when src is null, the input is returned as is.
            if (pos < 0) return res;
            res = res.substring(0, pos);
        } catch (Exception excp) {
        }
        return res;
    }

    public static String extractTag(String text, String tag) {
        String ret = null;

        if (tag == null) return ret;
        if (tag.length() == 0) return ret;
        if (text == null) return ret;
        if (text.length() == 0) return ret;

        String startTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";

        try {
            int startLen = startTag.length();

            int startPos = text.indexOf(startTag);
            if (startPos < 0) return null;

            // The end tag is searched only after the start tag, and the first pair wins, so
            // "<a>x</a><a>y</a>" gives "x". A start tag with attributes, such as "<a id=1>", is
            // not found.
            int endPos = text.indexOf(endTag, startPos + startLen);
            if (endPos < 0) return null;

            int len = endPos - (startPos + startLen);
            // A missing start or end tag gives null, while an empty body such as "<a></a>" gives
            // "".
            if (len > 0)
                ret = text.substring(startPos + startLen, endPos);
            else
                ret = "";
        } catch (Exception excp) {
        }

        return ret;
    }

    public static int safeLength(String text) {
        if (text == null) return -1;
        return text.length();
    }

    public static byte[] decodeToBytes(String str) {
        byte[] result = null;
        if (str == null) return null;
        if (str.length() == 0) return null;
        try {
            // Upper-casing the input lets lowercase hex decode, so "0a1b" gives {0x0A, 0x1B}. Odd
            // length or non-hex characters give null.
            result = BaseEncoding.base16().decode(str.toUpperCase());
        } catch (Exception excp) {
        }
        return result;
    }

    public static String encodeToString(byte[] data) {
        String result = null;
        if (data == null) return null;
        // Null and empty arrays both give null, never "".
        if (data.length < 1) return null;
        try {
            result = BaseEncoding.base16().encode(data);
        } catch (Exception excp) {
        }
        return result;
    }

    public static String lastDigits(String text, int maxDigits) {
        String result = "";

        if (text == null) return result;
        if (text.length() < 1) return result;

        int len = text.length();
        for (int i = 0; i < len; i++) {

            int digitValue = -1;
            try {
                // Each character is parsed on its own, so only single digits survive and signs are
                // dropped.
                digitValue = Integer.parseInt(text.substring(i, i + 1));
            } catch (Exception excp) {
                digitValue = -1;
            }

            if (digitValue >= 0) {
                result += digitValue;
            }
        }

        len = result.length();
        // Keeps the trailing maxDigits digits: "(11) 98765-4321" with 4 gives "4321".
        if (len > maxDigits) result = result.substring(len - maxDigits);

        return result;
    }

    public static String timestamp() {

        String format = "dd-MM-yy HH:mm";
        // Uses the default locale and time zone, with a two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();

        return sdf.format(date);
    }

    public static boolean verifyHash(String keyStr, String invHashHex) {
        try {
            if (safeLength(keyStr) < 1) return false;
            if (safeLength(invHashHex) < 1) return false;

            byte[] hashData = keyStr.getBytes();
            byte[] signedHash = decodeToBytes(invHashHex);
            if (signedHash == null) return false;

            // The signature must cover the default-charset bytes of keyStr. A null, empty or
            // non-hex signature, or any exception, returns false.
            if (LegacyUtil.verifySignature(hashData, signedHash, AppConstants.SIGNATURE_KEY)) {
                return true;
            }
        } catch (Exception excp) {
        }
        return false;
    }

    public static int parseIntOr(String value) {
        // Returns -644 when value is null, non-numeric or out of range, which callers cannot tell
        // apart from a real input of "-644".
        int result = -644;
        try {
            result = Integer.parseInt(value);
        } catch (Exception excp) {
        }
        return result;
    }

    public static long parseLongOr(String value) {
        // Uses the same -644 fallback, widened to long.
        long result = -644;
        try {
            result = Long.parseLong(value);
        } catch (Exception excp) {
        }
        return result;
    }
}
