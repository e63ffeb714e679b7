/*
 * Converts between bytes and uppercase hex through ResponseParser, and hands encryption,
 * decryption and hashing to UpSec, with ciphertext and keys carried as hex strings. The
 * String-level methods turn a key given as text into bytes, then pass through the ...KeyHex
 * methods down to encryptBytes and decryptBytes. Blank data or an empty key makes those String
 * methods return the input unchanged. The aliases at the end map the callers' names onto these few
 * routines.
 */
package app.soap;

import br.com.dalmevio.android.exception.DalmevioException;
import br.com.dalmevio.android.exception.ExceptionError;
import br.com.quatelio.dalmevio.secure.UpSec;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Static helpers wrapping the UpSec library and Cipher calls:
 * hashing, encryption, decryption and byte/string conversion.
 */
public abstract class CryptoUtils {

    /**
     * Any padding or block-size failure becomes a DalmevioException with the
     * KEY_USER_NOT_AUTHENTICATED error. When the cause's message contains "Key user not
     * authenticated", that cause message is used; otherwise the failure's own message is used.
     * Successful output is decoded with the platform default charset.
     */
    public static String decryptFinal(Cipher cipher, byte[] ciphered) throws DalmevioException {
        byte[] result;
        try {
            result = cipher.doFinal(ciphered);
            return new String(result);
        } catch (BadPaddingException | IllegalBlockSizeException excp) {

            if (excp instanceof IllegalBlockSizeException && excp.getCause() != null && excp.getCause().getMessage() != null
                    && excp.getCause().getMessage().contains("Key user not authenticated")) {
                throw new DalmevioException(excp.getCause().getMessage(), ExceptionError.KEY_USER_NOT_AUTHENTICATED, excp);
            }
            excp.printStackTrace();
            throw new DalmevioException(excp.getMessage(), ExceptionError.KEY_USER_NOT_AUTHENTICATED, excp);
        }
    }

    /**
     * The message is encoded with the platform default charset. A padding or block-size failure
     * returns null instead of throwing.
     */
    public static byte[] encryptToBytes(Cipher cipher, String message) {
        try {
            byte[] result = cipher.doFinal(message.getBytes());
            return result;
        } catch (BadPaddingException | IllegalBlockSizeException excp) {
            excp.printStackTrace();
            return null;
        }
    }

    public static int sha1HashInt(long seed) {
        return UpSec.getSha1HashInt(seed);
    }

    public static long sha1HashLong(byte[] data) {
        return UpSec.getSha1HashLong(data);
    }

    public static String toHex(byte[] data) {
        // Produces uppercase hex, e.g. {0x0A, 0xFF} gives "0AFF".
        return String.valueOf(ResponseParser.encodeToString(data));
    }

    public static byte[] fromHex(String strData) {
        return ResponseParser.decodeToBytes(strData);
    }

    /**
     * Decodes hex to bytes, then reads them as default-charset text.
     */
    public static String fromHexToString(String strHex) {
        return new String(ResponseParser.decodeToBytes(strHex));
    }

    public static String hashLongToHex(long seed) {
        // Returns the hex of the decimal digits' bytes, not a digest: seed 42 becomes "42", whose
        // bytes 0x34 0x32 give "3432".
        return hashStringToHex(String.valueOf(seed));
    }

    public static String hashStringToHex(String str) {
        // Despite the name no hashing happens; the result is only the hex of str's default-charset
        // bytes.
        return toHex(str.getBytes());
    }

    public static String decryptWithKey(String strData, String strKey) {

        if (strKey == null) return strData;
        if (strKey.length() == 0) return strData;

        if (StringUtils.isBlank(strKey)) return strData;

        // A key made only of hex digits is used as hex: "0A1B" becomes bytes {0x0A, 0x1B}. Any
        // other key, e.g. "key", is first hex-encoded from its bytes ("6B6579"). An odd-length hex
        // key fails decoding, so fromHex yields null and decryptWithKeyHex returns strData
        // unchanged.
        String hexStrKey = strKey;
        if (!hexStrKey.matches("^[0-9a-fA-F]*$"))
            hexStrKey = String.valueOf(ResponseParser.encodeToString(strKey.getBytes()));

        return decryptWithKeyHex(strData, fromHex(hexStrKey));
    }

    public static String decryptWithKeyHex(String strData, byte[] keyBytes) {

        if (strData == null) return strData;
        if (strData.length() == 0) return strData;

        if (StringUtils.isBlank(strData)) return strData;

        if (ArrayUtils.isEmpty(keyBytes)) return strData;

        // strData must be hex ciphertext. When UpDecifra throws, decryptBytes gives an empty array
        // and this method returns "".
        byte[] baseOut = decryptBytes(fromHex(strData), keyBytes);
        if ((baseOut == null) || (baseOut.length <= 0)) return "";

        return new String(baseOut);
    }

    public static byte[] decryptBytes(byte[] data, byte[] keyBytes) {

        // Swallows every exception from UpDecifra and returns an empty array in its place;
        // decryptBytesStrict lets the same exception reach the caller.
        try {
            byte[] r = UpSec.UpDecifra(keyBytes, data);
            return r;
        } catch (Exception excp) {
            return new byte[0];
        }
    }

    public static byte[] decryptBytesStrict(byte[] data, byte[] keyBytes) {
        return UpSec.UpDecifra(keyBytes, data);
    }

    public static String encryptWithKey(String strData, String strKey) {
        if (StringUtils.isBlank(strKey)) return strData;

        String hexStrKey = strKey;
        // Follows the same key rule as decryptWithKey: all-hex text is decoded, and other text is
        // hex-encoded from its bytes first.
        if (!hexStrKey.matches("^[0-9a-fA-F]*$"))
            hexStrKey = String.valueOf(ResponseParser.encodeToString(strKey.getBytes()));

        return encryptWithKeyHex(strData, fromHex(hexStrKey));
    }

    public static String encryptWithKeyHex(String strData, byte[] keyBytes) {
        if (StringUtils.isBlank(strData)) return strData;

        if (ArrayUtils.isEmpty(keyBytes)) return strData;

        // Data made only of hex digits is encrypted as the bytes it encodes, so "1234" encrypts
        // {0x12, 0x34}, while "abcz" encrypts the bytes of its four characters. The ciphertext
        // comes back as uppercase hex.
        byte[] strBytes = strData.matches("^[0-9a-fA-F]*$") ? ResponseParser.decodeToBytes(strData) : strData.getBytes();
        byte[] baseOut = encryptBytes(strBytes, keyBytes);

        return toHex(baseOut);
    }

    public static byte[] encryptBytes(byte[] data, byte[] keyBytes) {
        return UpSec.UpCifra(keyBytes, data);
    }

    public static byte[] encryptBytesStrict(byte[] data, byte[] keyBytes) {
        return UpSec.UpCifra(keyBytes, data);
    }

    public static String sha1Hex(String strData) {
        // The input is hex, not text: "616263" is hashed as the bytes of "abc", and the digest is
        // returned as uppercase hex.
        byte[] data = ResponseParser.decodeToBytes(strData);
        byte[] result = sha1Array(data);
        return String.valueOf(ResponseParser.encodeToString(result));
    }

    public static byte[] sha1Array(byte[] data) {
        return UpSec.getSha1HashArray(data);
    }

    // The names the callers use

    public static String encrypt(String strData, byte[] keyBytes) {
        return encryptWithKeyHex(strData, keyBytes);
    }

    public static String encryptData(String strData, byte[] keyBytes) {
        return encryptWithKeyHex(strData, keyBytes);
    }

    public static String encryptWithBytes(String strData, byte[] keyBytes) {
        return encryptWithKeyHex(strData, keyBytes);
    }

    public static String decryptData(String strData, byte[] keyBytes) {
        return decryptWithKeyHex(strData, keyBytes);
    }

    public static String decryptWithBytes(String strData, byte[] keyBytes) {
        return decryptWithKeyHex(strData, keyBytes);
    }

    /**
     * Despite the names, encrypt(String) and encode(String) both return sha1Hex of hex input
     * rather than ciphertext.
     */
    public static String encrypt(String strData) {
        return sha1Hex(strData);
    }

    public static String encode(String strData) {
        return sha1Hex(strData);
    }

    public static String encode(long seed) {
        return hashLongToHex(seed);
    }

    /**
     * Same as encode(long): the hex of the seed's decimal text.
     */
    public static String encodeSessionId(long seed) {
        return hashLongToHex(seed);
    }

    public static String hash(String str) {
        return hashStringToHex(str);
    }

    /**
     * deriveKey likewise only hex-encodes data.
     */
    public static String deriveKey(byte[] data) {
        return toHex(data);
    }

    /**
     * Returns hex, not Base64, through toHex.
     */
    public static String toBase64(byte[] data) {
        return toHex(data);
    }

    public static String decodeHex(String strHex) {
        return fromHexToString(strHex);
    }
}
