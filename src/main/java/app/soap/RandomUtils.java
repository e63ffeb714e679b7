/*
 * Returns random bytes and SHA-256 digests from UpSec. generateRandom answers null on failure, and
 * sha256 hands null or empty input straight back.
 */
package app.soap;

import br.com.quatelio.dalmevio.secure.UpSec;

/**
 * Random bytes and SHA-256 hashing through UpSec.
 */
public class RandomUtils {
    public static byte[] generateRandom(int length) {
        try {
            return UpSec.makeRandom(length);
        } catch (Exception excp) {
            excp.printStackTrace();
        }
        return null;
    }

    public static byte[] sha256(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }

        byte[] hash = UpSec.getSha256HashArray(data);
        return hash;
    }

}
