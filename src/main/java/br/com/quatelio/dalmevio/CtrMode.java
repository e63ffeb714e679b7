package br.com.quatelio.dalmevio;

/**
 * Counter mode for {@link GcmEngine}: keystream E(counter), the counter's last word
 * incremented per block. When decrypting (feed given) the used keystream bytes are
 * replaced by the ciphertext, each full block goes into the GHASH and the last,
 * partial one is left in {@link #block} for the engine to finish.
 */
final class CtrMode {

    final int blockSize = 16;
    int blockLeft;
    final byte[] block = new byte[16];
    GhashBase feed;
    private final BlockCipher cipher;
    private final int[] counter = new int[4];
    private final int[] words = new int[4];

    CtrMode(BlockCipher cipher) {
        this.cipher = cipher;
    }

    void setCounter(int[] value) {
        System.arraycopy(value, 0, counter, 0, 4);
        blockLeft = 0;
    }

    private void nextBlock() {
        cipher.encryptBlock(counter, words);
        cipher.wordsToBytes(words, block);
        counter[3]++;
        blockLeft = blockSize;
    }

    void crypt(byte[] in, int len, byte[] out, GhashBase feed) {
        this.feed = feed;
        if (feed != null && blockLeft == 0) nextBlock();
        for (int i = 0; i < len; i++) {
            if (blockLeft == 0) nextBlock();
            int pos = blockSize - blockLeft--;
            byte c = in[i];
            out[i] = (byte) (c ^ block[pos]);
            if (feed != null) {
                block[pos] = c;
                if (blockLeft == 0) {
                    feed.absorbBlock(block);
                    nextBlock();
                }
            }
        }
    }
}
