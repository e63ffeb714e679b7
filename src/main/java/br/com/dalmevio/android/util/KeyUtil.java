/*
 * Thin wrappers over UpSec that create random keys and hash keys.
 */
package br.com.dalmevio.android.util;

import br.com.quatelio.dalmevio.secure.UpSec;

public class KeyUtil {

    /**
     * Returns null when UpSec throws; the error is only printed.
     */
    public static byte[] generateRandomKey(int keySize) {
        byte[] randomKey = null;
        try {
            randomKey = UpSec.makeRandom(keySize);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return randomKey;
    }

    public static byte[] hashKey256(byte[] key) {
        // Null or empty keys are returned unchanged rather than hashed.
        if (key != null && key.length != 0){
            return UpSec.getSha256HashArray(key);
        }else{
            return key;
        }
    }
}
