package br.com.quatelio.dalmevio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A digest of the JDK's MessageDigest under the calls that Sha1Digest and Sha256Digest make. */
public abstract class JdkDigest {

    private final MessageDigest md;

    protected JdkDigest(String algorithm) {
        try {
            md = MessageDigest.getInstance(algorithm);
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
