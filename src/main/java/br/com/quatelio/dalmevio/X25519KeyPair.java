package br.com.quatelio.dalmevio;

/** An X25519 key pair: the public key is computed from the private one. */
public final class X25519KeyPair {

    public final byte[] privateKey;
    public final byte[] publicKey = new byte[32];
    public byte[] sharedSecret;

    public X25519KeyPair(byte[] privateKey) {
        this.privateKey = privateKey;
        ArrayOps.createKey(publicKey, null, privateKey);
    }
}
