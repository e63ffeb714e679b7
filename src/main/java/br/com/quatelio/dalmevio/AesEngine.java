package br.com.quatelio.dalmevio;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES on the JDK's AES/ECB/NoPadding. */
public final class AesEngine extends BlockCipher {

    private Cipher aes;
    private final byte[] block = new byte[16];

    @Override
    public void setKey(byte[] key, int len, int dir) {
        int bytes = len > 32 ? len / 8 : len;
        try {
            aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(dir == CipherDefaults.flagOn ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, 0, bytes, "AES"));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void init(byte[] key, int len, int dir) {
        setKey(key, len, dir);
    }

    @Override
    public void encryptBlock(int[] in, int[] out) {
        wordsToBytes(in, block);
        try {
            aes.doFinal(block, 0, 16, block, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        bytesToWords(block, out);
    }

    @Override
    public void finalize() {
        Arrays.fill(block, (byte) 0);
        aes = null;
    }
}
