package br.com.quatelio.dalmevio;

/** SHA-1 on the JDK's MessageDigest. */
public final class Sha1Digest extends JdkDigest {

    public static final int DIGEST_LENGTH = 20;

    public Sha1Digest() {
        super("SHA-1");
    }
}
