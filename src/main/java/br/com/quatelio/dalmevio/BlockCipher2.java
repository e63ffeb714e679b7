package br.com.quatelio.dalmevio;

/**
 * A MAC over a {@link BlockCipher}: GHASH under H = E(0^128), the shape of {@link GhashBase}
 * (reset / absorb / copyOut). Which MAC the original used is not known.
 */
public final class BlockCipher2 {

    private final GhashTable ghash;

    public BlockCipher2(BlockCipher cipher) {
        int[] h = new int[4];
        cipher.encryptBlock(h, h);
        ghash = new GhashTable(cipher, h);
    }

    public void reset() {
        ghash.reset();
    }

    public void update(byte[] input, int length, boolean isAad) {
        ghash.absorb(input, length, isAad);
    }

    public void doFinal(byte[] out, int length) {
        ghash.copyOut(out, length);
    }
}
