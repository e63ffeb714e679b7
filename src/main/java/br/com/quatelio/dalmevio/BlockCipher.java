package br.com.quatelio.dalmevio;

import br.com.dalmevio.android.legacy.ByteUtils;

/** A 128-bit block cipher working on 4 big-endian words. */
public abstract class BlockCipher {

    /** @param len key length in bytes (or in bits, when above 32); @param dir {@link CipherDefaults#flagOn} = encrypt */
    public abstract void setKey(byte[] key, int len, int dir);

    /** Encrypts one block; in and out may be the same array. */
    public abstract void encryptBlock(int[] in, int[] out);

    public void bytesToWords(byte[] bytes, int[] words) {
        ByteUtils.set4ints(bytes, words);
    }

    public void wordsToBytes(int[] words, byte[] bytes) {
        ByteUtils.set16bytes(words, bytes);
    }
}
