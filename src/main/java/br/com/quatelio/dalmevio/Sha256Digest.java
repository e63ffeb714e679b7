package br.com.quatelio.dalmevio;

/** SHA-256 on the JDK's MessageDigest. */
public final class Sha256Digest extends JdkDigest {

    public static final int DIGEST_LENGTH = 32;

    public Sha256Digest() {
        super("SHA-256");
    }
}
