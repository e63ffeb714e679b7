package br.com.quatelio.dalmevio;

/**
 * The message envelope: rnd(96) || iv(16) || AES-GCM ciphertext || tag(16), the
 * random bytes authenticated as additional data ({@link GcmEngine} on {@link AesEngine}).
 */
public final class AuthenticatedCipher {

    private static final int TAG = 16;

    public static byte[] encrypt(byte[] data, byte[] key, byte[] rnd, byte[] iv) {
        int head = rnd.length + iv.length;
        byte[] out = new byte[head + data.length + TAG];
        System.arraycopy(rnd, 0, out, 0, rnd.length);
        System.arraycopy(iv, 0, out, rnd.length, iv.length);
        GcmEngine gcm = new GcmEngine();
        gcm.init(key, new AesEngine());
        gcm.setIv(iv, iv.length);
        gcm.updateAad(rnd, rnd.length);
        byte[] cipherText = new byte[data.length];
        gcm.process(data, data.length, cipherText);
        byte[] tag = new byte[TAG];
        gcm.finish(tag);
        gcm.finalize();
        System.arraycopy(cipherText, 0, out, head, data.length);
        System.arraycopy(tag, 0, out, head + data.length, TAG);
        return out;
    }

    /** @param out receives in.length - 128 bytes; @return false when the tag does not match */
    public static boolean decrypt(byte[] in, byte[] out, byte[] key) {
        int length = out.length;
        byte[] rnd = new byte[96], iv = new byte[16], cipherText = new byte[length], tag = new byte[TAG];
        System.arraycopy(in, 0, rnd, 0, 96);
        System.arraycopy(in, 96, iv, 0, 16);
        System.arraycopy(in, 112, cipherText, 0, length);
        System.arraycopy(in, 112 + length, tag, 0, TAG);
        GcmEngine gcm = new GcmEngine();
        gcm.init(key, new AesEngine());
        gcm.setIv(iv, iv.length);
        gcm.updateAad(rnd, rnd.length);
        gcm.decrypt(cipherText, length, out);
        gcm.processBlock(new byte[TAG]);
        boolean ok = gcm.verifyTag(tag);
        gcm.finalize();
        if (!ok) java.util.Arrays.fill(out, (byte) 0);
        return ok;
    }
}
