package br.com.quatelio.dalmevio;

/**
 * HMAC-SHA1 with a 20-byte MAC. Keys may be at most {@linkplain #BLOCK_SIZE}
 * bytes long; ipad is 0x36 and opad is 0x5C repeated over the block.
 */
public final class HmacSha1 {
    /**
     * SHA-1 output size; the outer pass reads this many bytes of the inner hash.
     */
    private static final int MAC_LENGTH = 20;
    private static final int BLOCK_SIZE = 64;
    private byte[] key;
    private byte[] pad;
    private final Sha1Digest sha1;
    private int keyLength;

    public HmacSha1() {
        sha1 = new Sha1Digest();
        key = new byte[BLOCK_SIZE];
        pad = new byte[BLOCK_SIZE];
        keyLength = 0;
    }

    /** HMAC-SHA1 generates a 20-byte MAC. */
    private static int macLength() {
        return MAC_LENGTH;
    }

    private void resetState() {
        for (int i = 0; i < BLOCK_SIZE; i++) {
            key[i] = pad[i] = 0;
        }
        keyLength = 0;
    }

    /**
     * Writes the 20-byte MAC into value[0, 20) and re-arms the digest with the inner pad for the
     * next message.
     */
    private void finishOuter(final byte[] value) {
        final byte[] k = pad;
        // The inner hash goes into value first, is fed to the outer pass, and is then overwritten
        // by it.
        sha1.finish(value, 0);

        // Initialize the outer pad
        for (int i = 0; i < BLOCK_SIZE; i++) {
            k[i] = 0x5C;
        }
        for (int i = 0; i < keyLength; i++) {
            k[i] ^= key[i];
        }

        // Initialize the digest to the outer pad
        sha1.reset();
        sha1.update(k, 0, BLOCK_SIZE);

        // Store the inner pass computed
        sha1.update(value, 0, 20);

        // Perform outer pass and store result at the given offset
        sha1.finish(value, 0);

        // Prepare the inner pad for the next message.
        for (int i = 0; i < BLOCK_SIZE; i++) {
            pad[i] = 0x36;
        }
        for (int i = 0; i < keyLength; i++) {
            pad[i] ^= key[i];
        }

        // Reset digest to initialize the hash.
        sha1.reset();

        // Set inner pad by hashing the inner key.
        sha1.update(pad, 0, BLOCK_SIZE);
    }

    /**
     * Key and pad are cleared before the length check, so a too-long key throws with no earlier
     * key left behind.
     */
    private void initKey(final byte[] value, final int offset, final int len) {
        for (int i = 0; i < BLOCK_SIZE; i++) {
            key[i] = pad[i] = 0;
        }
        keyLength = 0;

        // Keys over 64 bytes are rejected rather than hashed down.
        if (len > BLOCK_SIZE) {
            throw new RuntimeException("HMAC-SHA1 key is too large (" + len + " bytes); maximum allowed is " + BLOCK_SIZE + " bytes.");
        }

        keyLength = len;
        System.arraycopy(value, offset, key, 0, len);

        // Initialize the inner pad (k xor 0x36)
        final byte[] k = pad;
        for (int i = 0; i < BLOCK_SIZE; i++) {
            k[i] = 0x36; // Initialize to pad character
        }
        for (int i = 0; i < keyLength; i++) {
            k[i] ^= key[i]; // XOR with k
        }

        // Reset digest to initialize the hash.
        sha1.reset();

        // Set inner pad by hashing the inner key.
        sha1.update(k, 0, BLOCK_SIZE);
    }

    /**
     * Same steps as finishOuter, but into a new 20-byte array; pad holds the inner pad between
     * calls and is only briefly the outer pad.
     */
    private byte[] computeMac() {
        final byte[] result = new byte[MAC_LENGTH];
        final byte[] k = pad;
        sha1.finish(result, 0);

        // Initialize the outer pad
        for (int i = 0; i < BLOCK_SIZE; i++) {
            k[i] = 0x5C;
        }
        for (int i = 0; i < keyLength; i++) {
            k[i] ^= key[i];
        }

        // Initialize the digest to the outer pad
        sha1.reset();
        sha1.update(k, 0, BLOCK_SIZE);

        // Store the inner pass computed
        sha1.update(result, 0, MAC_LENGTH);

        // Perform outer pass and store result at the given offset
        sha1.finish(result, 0);

        // Prepare the inner pad for the next message.
        for (int i = 0; i < BLOCK_SIZE; i++) {
            pad[i] = 0x36;
        }
        for (int i = 0; i < keyLength; i++) {
            pad[i] ^= key[i];
        }

        // Reset digest to initialize the hash.
        sha1.reset();

        // Set inner pad by hashing the inner key.
        sha1.update(pad, 0, BLOCK_SIZE);
        return result;
    }

    /**
     * Feeds message bytes to the inner hash; this is only meaningful after initKey has loaded the
     * inner pad.
     */
    private void update(final byte[] value, final int offset, final int len) {
        sha1.update(value,
                offset, len);
    }
}
