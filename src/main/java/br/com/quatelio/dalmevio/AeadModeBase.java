package br.com.quatelio.dalmevio;

/** An AEAD mode over a {@link BlockCipher} (see {@link GcmEngine}). */
public abstract class AeadModeBase {

    public abstract void init(byte[] key, BlockCipher cipher);

    public abstract void setIv(byte[] iv, int length);

    public abstract void updateAad(byte[] aad, int length);

    public abstract void encrypt(byte[] plaintext, int length, byte[] ciphertext);

    public abstract void updateCiphertext(byte[] ciphertext, int length);

    /** Writes the tag. */
    public abstract void processBlock(byte[] tag);

    public abstract void decrypt(byte[] ciphertext, int length, byte[] plaintext);

    public abstract boolean verifyTag(byte[] tag);

    @Override
    public abstract void finalize();

    /** Encrypts and authenticates (after setIv). */
    public void process(byte[] plaintext, int length, byte[] ciphertext) {
        encrypt(plaintext, length, ciphertext);
        updateCiphertext(ciphertext, length);
    }

    public void finish(byte[] tag) {
        processBlock(tag);
    }

    public boolean decryptAndVerify(byte[] iv, byte[] ciphertext, int length, byte[] tag, byte[] plaintext) {
        setIv(iv, iv.length);
        decrypt(ciphertext, length, plaintext);
        processBlock(new byte[16]);
        return verifyTag(tag);
    }
}
