/*
 * Converts strings to and from hex and passes bytes and a key to UpSec for enciphering,
 * deciphering and hashing. The string-key overloads turn the key into hex text, decode it to bytes
 * and call the byte-key overloads, which call encryptAES or decryptAES; ciphertext travels as hex
 * text. Blank input or a blank key is returned unchanged rather than rejected. The Cipher helpers
 * work on a caller-supplied javax.crypto.Cipher instead.
 */
package br.com.dalmevio.android.util;

import br.com.quatelio.dalmevio.secure.UpSec;
import br.com.dalmevio.android.exception.ExceptionError;
import br.com.dalmevio.android.exception.DalmevioException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class CryptoUtil {

	/* AES Encryption */
		
	public static String encrypt(String raw_string, String hex_key) {
		if (StringUtils.isBlank(hex_key))
			return raw_string;
				
		// A key that is not pure hex, such as "pass word", is first rewritten as the hex of its
		// bytes so the decode below can accept it.
		if (!hex_key.matches(Constants.HEX_REGEX))
			hex_key = String.valueOf(AshUtil.getHexStringFromBytes(hex_key.getBytes()));
		
		return encrypt(raw_string, convertHexStringToByteArray(hex_key));
	}	
	
	public static String encrypt(String raw_string, byte[] key) {
		if (StringUtils.isBlank(raw_string))
			return raw_string;
		
		if (ArrayUtils.isEmpty(key))
			return raw_string;	
		
		// Hex input is encrypted as its decoded bytes, anything else as its raw bytes
		byte[] input = raw_string.matches(Constants.HEX_REGEX)
				? AshUtil.getBytesFromStrHex(raw_string) : raw_string.getBytes();
				
		byte[] encrypted = encryptAES(input, key);
		
		return convertByteArrayToHexString(encrypted);
	}	
	
	public static String decrypt(String encrypted_string, String hex_key) {

        if (hex_key == null)
            return encrypted_string;

        if (hex_key.length() == 0)
            return encrypted_string;

		if (StringUtils.isBlank(hex_key))
			return encrypted_string;
		
		if (!hex_key.matches(Constants.HEX_REGEX))
			hex_key = String.valueOf(AshUtil.getHexStringFromBytes(hex_key.getBytes()));
		
		return decrypt(encrypted_string, AshUtil.getBytesFromStrHex(hex_key));
	}

	public static String decrypt(String encrypted_string, byte[] encrypted_bytes) {
        if (encrypted_string == null)
            return encrypted_string;

        if (encrypted_string.length() == 0)
            return encrypted_string;

		if (StringUtils.isBlank(encrypted_string))
			return encrypted_string;
		
		if (ArrayUtils.isEmpty(encrypted_bytes))
			return encrypted_string;	
			
		// The byte array is the key; the hex ciphertext is decoded first, and because decryptAES
		// swallows failures, a wrong key or damaged text yields "" here instead of an exception.
		byte[] decrypted = decryptAES(AshUtil.getBytesFromStrHex(encrypted_string), encrypted_bytes);
		
		if (decrypted != null && decrypted.length > 0)
			return new String(decrypted);
		else{
			return "";
		}
		
	}	
	
	public static byte[] encryptAES(byte[] input, byte[] keyData) {
		return UpSec.UpCifra(keyData, input);
	}
	
	/**
	 * Makes the same call as encryptAES; both names reach UpSec.UpCifra with the key passed first.
	 */
	public static byte[] encryptAES256(byte[] input, byte[] keyData) {
		return UpSec.UpCifra(keyData, input);
	}
	
	public static byte[] decryptAES(byte[] input, byte[] keyData) {
		try{
			return UpSec.UpDecifra(keyData, input);
		}catch(Exception exc){
			return new byte[]{};
		}
	}
	
	/**
	 * Unlike decryptAES, exceptions from UpSec propagate to the caller here.
	 */
	public static byte[] decryptAES256(byte[] input, byte[] keyData) {
		return UpSec.UpDecifra(keyData, input);
	}

    /**
     * The caller must initialise the cipher for encryption; padding and block-size errors are
     * printed and return null, while other exceptions propagate.
     */
    public static byte[] CipherEncrypt(Cipher cipher, String value) {
        byte[] input = null;
        byte[] encryptResult = null;

        try {
            input = value.getBytes();
            encryptResult = cipher.doFinal(input);
        }catch(BadPaddingException  | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return encryptResult;
    }

    public static String CipherDecrypt(Cipher cipher, byte[] values) throws DalmevioException {
        String decryptResult = null;

        try {
            byte[] decrypted_value = cipher.doFinal(values);
            decryptResult = new String(decrypted_value);
        }catch(BadPaddingException   | IllegalBlockSizeException e) {

            // Only a block-size error whose cause message contains this exact text becomes a
            // DalmevioException with KEY_USER_NOT_AUTHENTICATED; any other such error is printed
            // and null is returned.
            if (e instanceof IllegalBlockSizeException
                    && e.getCause() != null
                    && e.getCause().getMessage() != null
                    && e.getCause().getMessage().contains("Key user not authenticated")){

                throw new DalmevioException(e.getCause().getMessage(),
                        ExceptionError.KEY_USER_NOT_AUTHENTICATED, e);
            }
            e.printStackTrace();


        }

        return decryptResult;
    }

	public static String generateSHA1Hash(String hex) {
		// Hex in, hex out: the text is decoded to bytes, hashed and re-encoded.
		return String.valueOf(AshUtil.getHexStringFromBytes(generateSHA1Hash(AshUtil.getBytesFromStrHex(hex))));
	}

	public static byte[] generateSHA1Hash(byte[] array) {
		return UpSec.getSha1HashArray(array);
	}

	public static long computesLongHash(byte[] array) {
		return UpSec.getSha1HashLong(array);
	}

	public static int computesIntHash(long value) {
		return UpSec.getSha1HashInt(value);
	}


	/*** Hex Utils ***/

	public static String convertStringToHexString(String stringValue) {
		return convertByteArrayToHexString(stringValue.getBytes());
	}

	public static String convertLongToHexString(long value) {
		// Encodes the decimal digits, not the value: 255 becomes the hex of the characters "2",
		// "5", "5".
		return convertStringToHexString(String.valueOf(value));
	}

	public static String convertByteArrayToHexString(byte[] bytes) {

		return String.valueOf(AshUtil.getHexStringFromBytes(bytes));
	}

	public static String convertHexStringToString(String hexadecimalCode) {
		return new String(AshUtil.getBytesFromStrHex(hexadecimalCode));
	}

	public static byte[] convertHexStringToByteArray(String hexadecimalCode) {
		return AshUtil.getBytesFromStrHex(hexadecimalCode);
	}

}
