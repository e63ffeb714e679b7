package br.com.quatelio.dalmevio;

import org.bouncycastle.math.ec.rfc7748.X25519;

/** Curve25519 (X25519, RFC 7748) on BouncyCastle, in the argument order of djb's curve/keygen. */
public final class ArrayOps {

    /** out = X25519(k, P) */
    public static void scalarMult(byte[] out, byte[] k, byte[] P) {
        X25519.scalarMult(k, 0, P, 0, out, 0);
    }

    /** P = X25519(k, 9); s (signing key) is not produced. */
    public static void createKey(byte[] P, byte[] s, byte[] k) {
        X25519.scalarMultBase(k, 0, P, 0);
    }

    /** Z = X25519(k, P) */
    public static void createShared(byte[] Z, byte[] k, byte[] P) {
        scalarMult(Z, k, P);
    }
}
