package br.com.quatelio.dalmevio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 on the JDK's MessageDigest. */
public final class Sha1Digest {

    public static final int DIGEST_LENGTH = 20;
    private final MessageDigest md;

    public Sha1Digest() {
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] input, int offset, int length) {
        md.update(input, offset, length);
    }

    /** Writes the digest at offset and resets. */
    public int doFinal(byte[] output, int offset) {
        byte[] hash = md.digest();
        System.arraycopy(hash, 0, output, offset, hash.length);
        return hash.length;
    }

    public int finish(byte[] output, int offset) {
        return doFinal(output, offset);
    }

    public void reset() {
        md.reset();
    }
}
