package br.com.quatelio.dalmevio;

import java.util.Arrays;

/**
 * HMAC over any BlockDigest. Keys may be at most {@linkplain #BLOCK_SIZE}
 * bytes long; ipad is 0x36 and opad is 0x5C repeated over the block.
 */
public final class Hmac {
    /**
     * Size of the key and pad buffers; longer keys are rejected, not hashed down.
     */
    public static final int BLOCK_SIZE = 64;
    private byte[] key;
    private BlockDigest digest;
    private int keyLength;
    private byte[] padBuffer;

    /** Creates an HMAC over the given digest. */
    private Hmac(final BlockDigest d) {
        digest = d;
        key = new byte[BLOCK_SIZE];
        padBuffer = new byte[BLOCK_SIZE];
        keyLength = 0;
    }

    /** Zeros the internal state including key and pad. */
    private void clearState() {
        Arrays.fill(padBuffer, (byte) 0);
        Arrays.fill(key, (byte) 0);
        keyLength = 0;
    }

    /**
     * Leaves the digest holding key XOR ipad so the next update starts the inner hash; pad bytes
     * past keyLength stay 0x36.
     */
    private void initInnerPad() {
        Arrays.fill(padBuffer, (byte) 0x36);
        for (int i = 0; i < keyLength; i++) {
            padBuffer[i] ^= key[i];
        }

        // Reset digest to initialize the hash.
        digest.reset();

        // Set inner pad by hashing the inner key.
        digest.update(padBuffer, 0, BLOCK_SIZE);
    }

    /** Hash the given input. */
    private void update(final byte[] data) {
        digest.update(data, 0, data.length);
    }

    /**
     * Overwrites data[offset, offset + 20) with the inner hash, then with the outer hash over it.
     */
    private void doFinal(final byte[] data, final int offset) {
        // The padBuffer is reused for the outer pad
        final byte[] hash = padBuffer;
        final BlockDigest d = digest;

        // Finish the hash (inner pass)
        d.finish(data, offset);

        // Initialize the outer pad
        Arrays.fill(hash, (byte) 0x5C);
        for (int i = 0; i < keyLength; i++) {
            hash[i] ^= key[i];
        }

        // Initialize the digest to the outer pad
        d.reset();
        // The inner result length is fixed at 20 bytes, so this fits only a digest with 20-byte
        // output.
        d.update(hash, 0, BLOCK_SIZE);

        // Store the inner pass computed
        d.update(data, offset, 20);

        // Perform outer pass and store result at the given offset
        d.finish(data, offset);

        // Prepare the inner pad for the next message.
        initInnerPad();
    }

    /** Hash the first len bytes of the given input. */
    private void updateRange(final byte[] data, final int len) {
        digest.update(data, 0, len);
    }

    /** Initialize the Hmac with the given key; keys longer than BLOCK_SIZE are rejected. */
    private void init(final byte[] data, final int offset, final int len) {
        Arrays.fill(padBuffer, (byte) 0);
        Arrays.fill(key, (byte) 0);
        keyLength = 0;

        if (len > BLOCK_SIZE) {
            throw new RuntimeException("Key has " + len + " bytes, but maximum allowed is " + BLOCK_SIZE);
        } else {
            keyLength = len;
            System.arraycopy(data, offset, key, 0, len);
        }

        initInnerPad();
    }
}
