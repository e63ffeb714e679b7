package br.com.quatelio.dalmevio;

import java.util.Arrays;

/**
 * STAND-IN: a keyed permutation of 24-bit blocks under a 144-bit key. The original
 * cipher of this library is in no served package, so this is the plainest working
 * one: an 8-round balanced Feistel network on two 12-bit halves, round function =
 * the first 12 bits of SHA-256(key || round || half). Phrases made with it will not
 * match those of the original server.
 */
public final class WideBlockCipher {

    private static final int ROUNDS = 8;
    private byte[] key;
    private boolean inverse;

    /** @param inverse true to undo {@link #transform} */
    public void init(byte[] key, boolean inverse) {
        this.key = key.clone();
        this.inverse = inverse;
    }

    private int round(int r, int half) {
        Sha256Digest digest = new Sha256Digest();
        digest.update(key, 0, key.length);
        digest.update(new byte[] {(byte) r, (byte) (half >> 8), (byte) half}, 0, 3);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        return ((hash[0] & 0xFF) << 4) | ((hash[1] & 0xFF) >> 4);
    }

    /** Permutes the 3-byte block in place. */
    public void transform(byte[] block) {
        int value = ((block[0] & 0xFF) << 16) | ((block[1] & 0xFF) << 8) | (block[2] & 0xFF);
        int left = value >> 12, right = value & 0xFFF;
        for (int i = 0; i < ROUNDS; i++) {
            if (inverse) {
                int l = right ^ round(ROUNDS - 1 - i, left);
                right = left;
                left = l;
            } else {
                int r = left ^ round(i, right);
                left = right;
                right = r;
            }
        }
        value = (left << 12) | right;
        block[0] = (byte) (value >> 16);
        block[1] = (byte) (value >> 8);
        block[2] = (byte) value;
    }

    public void reset() {
        if (key != null) Arrays.fill(key, (byte) 0);
        key = null;
    }
}
