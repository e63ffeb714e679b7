/*
 * Gives each instance a fresh random 32-byte private key and the public key that X25519KeyPair
 * derives from it. Given a peer's 32-byte public key, it combines the two with ArrayOps.scalarMult
 * and hashes the 32-byte result with SHA-256 into the shared key. The constructor derives the
 * shared key only when a valid peer key is passed; otherwise generateSharedKey must be called
 * before getSharedKey returns anything but null.
 */
package br.com.quatelio.dalmevio.structure;

import br.com.quatelio.dalmevio.X25519KeyPair;
import br.com.quatelio.dalmevio.crypto.ChaveBuilder;
import br.com.quatelio.dalmevio.ArrayOps;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommunicationKeys {

    private final byte[] privateKey;
    private final byte[] publicKey;
    private byte[] sharedKey;

    public CommunicationKeys(byte[] peerPublicKey) {
        // A peer key of any length other than 32 is dropped, so the object is still built but has
        // no shared key yet.
        if(peerPublicKey != null && peerPublicKey.length != 32) peerPublicKey = null;
        privateKey = ChaveBuilder.random(32);
        publicKey = new X25519KeyPair(privateKey).publicKey;
        if(peerPublicKey != null) generateSharedKey(peerPublicKey);
    }

    public final void generateSharedKey(byte[] peerPublicKey) {
        X25519KeyPair sessionKey = new X25519KeyPair(privateKey);
        // The product of the private scalar and the peer point is written into a new 32-byte
        // array, which is stored on the temporary pair and read back on the next line.
        ArrayOps.scalarMult(sessionKey.sharedSecret = new byte[32], sessionKey.privateKey, peerPublicKey);
        byte[] sharedSecret = sessionKey.sharedSecret;
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(sharedSecret, 0, sharedSecret.length);
            sharedKey = sha256.digest();
        } catch (NoSuchAlgorithmException ex) {
            // If SHA-256 is unavailable, the shared key is left null instead of the exception
            // being raised.
            sharedKey = null;
        }
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getSharedKey() {
        return sharedKey;
    }
}
