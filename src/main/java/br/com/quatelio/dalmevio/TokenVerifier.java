/*
 * Recovers a 20-byte secret from the static TABLE in two stages run through a GcmEngine over an
 * AesEngine. The first stage processes 16 bytes under a key and IV read from TABLE; keyBlock is
 * then xored with MASK and keys the second stage. The second stage decrypts and verifies the
 * stored 20 bytes. The token is written only when verification passes, and the working buffers are
 * zeroed on both outcomes.
 */
package br.com.quatelio.dalmevio;

import java.util.Arrays;

public abstract class TokenVerifier {

    private static final int BLOCK_SIZE = 16;
    private static final int DIGEST_SIZE = 20;
    private static final int KEY_SIZE = BLOCK_SIZE;
    private static final int IV_SIZE = BLOCK_SIZE;
    private static final int DOUBLE_BLOCK_SIZE = 2 * BLOCK_SIZE;
    private static final int SECRET_SIZE = DIGEST_SIZE;
    /**
     * The TABLE offsets follow from the sizes: OFFSET_A = 20 + 16 = 36 and OFFSET_B = 20 + 16 + 20
     * = 56.
     */
    private static final int OFFSET_A = DIGEST_SIZE + IV_SIZE;
    private static final int OFFSET_B = DIGEST_SIZE + IV_SIZE + SECRET_SIZE;

    // Mask applied to the first decrypted key
    private static byte[] MASK = new byte[16];

    // Wrapped secret followed by the keys and IVs used to unwrap it
    private static byte[] TABLE = new byte[84];

    // Unwraps the secret held in TABLE into token (20 bytes)
    // @return whether the secret could be unwrapped
    private static boolean verify(final byte[] token) {

        final byte[] keyBlock = new byte[BLOCK_SIZE];
        final byte[] ivBlock = new byte[BLOCK_SIZE];
        final byte[] output1 = new byte[DIGEST_SIZE];
        final byte[] keyc = new byte[KEY_SIZE];

        final AesEngine aesEngine = new AesEngine();
        final GcmEngine aesUtil = new GcmEngine();

        // A null token, or one not exactly 20 bytes long, returns false before TABLE is read,
        // since the secret is copied over the whole token.
        if (token != null && token.length == DIGEST_SIZE) {

            Arrays.fill(keyBlock, (byte) 0);

            System.arraycopy(TABLE, OFFSET_A, keyBlock, 0, KEY_SIZE);
            // The first-stage IV is the last 16 bytes of the 84-byte TABLE, positions 68 to 83.
            System.arraycopy(TABLE, 68, ivBlock, 0, IV_SIZE);
            System.arraycopy(TABLE, OFFSET_A, output1, 0, BLOCK_SIZE);

            aesUtil.init(keyBlock, aesEngine);
            aesUtil.setIv(ivBlock, IV_SIZE);

            aesUtil.process(output1, BLOCK_SIZE, keyBlock);
            aesUtil.finish(keyc);

            aesUtil.finalize();

            // keyBlock, as left by process and finish, is masked here to become the second-stage
            // key.
            for (int i = 0; i < KEY_SIZE; i++) {
                keyBlock[i] ^= MASK[i];
            }

            aesUtil.init(keyBlock, aesEngine);

            // Second stage: IV from positions 56 to 71, 20 data bytes from 0 to 19, and the 16
            // bytes from 20 to 35 passed as keyc; output1 serves as both input and output.
            System.arraycopy(TABLE, OFFSET_B, ivBlock, 0, IV_SIZE);
            System.arraycopy(TABLE, 0, output1, 0, DIGEST_SIZE);
            System.arraycopy(TABLE, DIGEST_SIZE, keyc, 0, KEY_SIZE);

            boolean verified = aesUtil.decryptAndVerify(ivBlock, output1, DIGEST_SIZE, keyc, output1);
            // When verification fails, every buffer is zeroed and the token is left unchanged.
            if (!verified) {
                Arrays.fill(keyBlock, (byte) 0);
                Arrays.fill(ivBlock, (byte) 0);
                Arrays.fill(output1, (byte) 0);
                Arrays.fill(keyc, (byte) 0);
                aesUtil.finalize();
                aesEngine.finalize();
                return false;
            }

            // Copy secret to token
            System.arraycopy(output1, 0, token, 0, DIGEST_SIZE);
            Arrays.fill(output1, (byte) 0);

            Arrays.fill(keyBlock, (byte) 0);
            Arrays.fill(ivBlock, (byte) 0);
            Arrays.fill(keyc, (byte) 0);
            aesUtil.finalize();
            aesEngine.finalize();

        } else {
            return false;
        }

        return true;
    }

    /**
     * Xors the first 16 bytes of input into output in place, so both arrays need at least 16
     * bytes.
     */
    private static void xorInto(final byte[] input, final byte[] output) {
        for (int i = 0; i < BLOCK_SIZE; i++) {
            output[i] ^= input[i];
        }
    }
}
