package br.com.quatelio.dalmevio;

import java.util.Arrays;

/**
 * AEAD mode implementing CTR for confidentiality and GHASH for message
 * authentication. The tag is the GHASH result XOR-ed with the encrypted
 * initial counter block.
 */
public final class GcmEngine extends AeadModeBase {
	
    // bytes per block
    private int blockSize = 0; 
    
    // underlying block cipher implementation
    private BlockCipher cipher = null;
    
    private GhashTable ghash = null;
    private byte[] tagBuffer = null;
    /**
     * Four 32-bit counter words. During init they briefly hold the hash key H.
     */
    private int[] counterWords = null;
    private byte[] tagMask = null;

    // counter-mode engine, created by init
    private CtrMode ctr = null;

    @Override
    public void updateAad(byte[] additional_data, int length) {
        // AAD must be supplied before any ciphertext, because GhashTable throws once the data
        // phase has started.
        ghash.absorb(additional_data, length, true);
    }

    @Override
    public void encrypt(byte[] plaintext, int length, byte[] ciphertext) {
        // Encryption does not hash its output. The caller must pass the ciphertext to
        // updateCiphertext for the tag to cover it.
        ctr.crypt(plaintext, length, ciphertext, null);
    }

    @Override
    public void updateCiphertext(byte[] ciphertext, int length) {
        ghash.absorb(ciphertext, length, false);
    }

    @Override
    public void processBlock(byte[] final_block) {

        // finalize GHASH computation
        CtrMode counterState = ctr;
        int macLength = this.macLength;
        GhashBase loopback = counterState.feed;
       
        // Hash the bytes still buffered in the counter-mode block. For example, a 16-byte block
        // with blockLeft 5 feeds 11 bytes.
        if (loopback != null) {
            int remaining = counterState.blockSize - counterState.blockLeft;
            loopback.absorb(counterState.block, remaining, false);
        }

        // finish calculating XOR-ed auth code
        int position = 0;
        int blockWords = macLength;
        // copyOut closes the AAD and data stages, folds in the lengths, and copies only macLength
        // bytes.
        ghash.copyOut(final_block, blockWords);

        while (true) {
            if (position >= blockWords) {
                break;
            }
            // Tag = GHASH result XOR encryption of the initial counter block.
            final_block[position] ^= tagMask[position];
            position++;
        }
    }

    /**
     * A 12-byte IV is used directly as the counter block; IVs of any other
     * length are hashed with GHASH to form it. A null IV keeps the current
     * counter words.
     */
    @Override
    public void setIv(byte[] Iv, int iv_length) {

        // calculate CTR IV
        if (Iv != null) {
            if (iv_length == 12) {
            	// counter block is the 96-bit IV followed by 0x00000001
            	counterWords[0] = (Iv[0] << 24) | ((Iv[1] & 0xFF) << 16) | ((Iv[2] & 0xFF) << 8) | (Iv[3] & 0xFF);
            	counterWords[1] = (Iv[4] << 24) | ((Iv[5] & 0xFF) << 16) | ((Iv[6] & 0xFF) << 8) | (Iv[7] & 0xFF);
            	counterWords[2] = (Iv[8] << 24) | ((Iv[9] & 0xFF) << 16) | ((Iv[10] & 0xFF) << 8) | (Iv[11] & 0xFF);
            	counterWords[3] = 0x00000001;                  	
            } else {
                
            	// iv not 96-bit, so use GHASH to construct CTR's IV
                GhashTable hashEngine = ghash;
                // Start a fresh hash with no AAD. The IV is absorbed as data, so the length block
                // holds 0 AAD bits and the IV bits, e.g. 64 for an 8-byte IV.
                Arrays.fill(hashEngine.buffer, (byte)0);
                hashEngine.bufferPos = hashEngine.blockSize;
                hashEngine.aadBits = 0;
                hashEngine.dataBits = 0;
                hashEngine.phase = 1;

                hashEngine.absorb(Iv, iv_length, false);
                
                GhashTable finalizer = ghash;
                int[] finalWords = counterWords;
                
                // Close both stages so the padded IV and its length block are multiplied in before
                // the result becomes the counter.
                if(finalizer.phase==1) {
                	finalizer.completeStage(true);
                }

                if(finalizer.phase==2) {
                	finalizer.completeStage(false);
                }
              
                finalizer.cipher.bytesToWords(finalizer.buffer, finalWords);
            }
        }

        // reset GHASH & CTR operations
        GhashTable ghash_ref2 = ghash;
        // Clear the IV hash so it does not flow into the message tag.
        Arrays.fill(ghash_ref2.buffer, (byte)0);
        ghash_ref2.bufferPos = ghash_ref2.blockSize;
        ghash_ref2.aadBits = 0;
        ghash_ref2.dataBits = 0;
        ghash_ref2.phase = 1;
        
        ctr.setCounter(counterWords);

        // zeroize tag mask buffer
        Arrays.fill(tagMask, (byte)0);

        // generate 'tag mask' for final pass
		CtrMode finalCtr = ctr;
        // Encrypting a zero block at the counter just set gives the tag mask. This must run before
        // any message data.
        byte[] zeros = tagMask;
		int size = blockSize;
        byte[] authTag = tagMask;
		finalCtr.crypt(zeros, size, authTag, null);

    }

    @Override
    public void decrypt(byte[] ciphertext, int length, byte[] plaintext) {
        // Decryption passes ghash so the ciphertext is hashed as it is decrypted.
        ctr.crypt(ciphertext, length, plaintext, ghash);
    }
    
    /**
     * Generate GCM hash-based authentication code, and compare with incoming
     * tag.
     */
    @Override
    public boolean verifyTag(byte[] tag_in) {

        ghash.copyOut(tagBuffer,  macLength);
        
        // complete GHASH tag and compare with incoming value
        for (int i = 0; i < macLength; i++) {
            tagBuffer[i] ^= tagMask[i];
        }

        // Differences are ORed instead of returning at the first mismatch, so timing does not
        // depend on where the tags differ. Exactly macLength bytes of tag_in are read.
        int diff = 0;
        int index = 0;
        while (index < macLength) {
            diff |= tag_in[index] ^ tagBuffer[index];
            index++;
        }

        return diff == 0;
    }

    @Override
    public void finalize() {
    	Arrays.fill(counterWords, 0);
        Arrays.fill(tagMask, (byte) 0);
        Arrays.fill(tagBuffer, (byte) 0);
    }
    
    @Override
    public void init(byte[] key, BlockCipher cipher) {
    	  this.cipher = cipher;
    	  blockSize = 16;
    	  
          // set the cipher key
    	  this.cipher.setKey(key, 128, CipherDefaults.flagOn);

          counterWords = new int[blockSize >> 2];
          tagMask = new byte[blockSize];

          // initialize H value for multiplication
          int[] gHash = counterWords;

          // H is the encryption of an all-zero block. counterWords is borrowed as scratch and
          // cleared again below.
          Arrays.fill(gHash, 0);
          this.cipher.encryptBlock(gHash, gHash);

          // GhashTable copies H into its tables, so clearing counterWords afterwards does not
          // affect it.
          ghash = new GhashTable(this.cipher, gHash);
          
          ctr = new CtrMode(this.cipher);
          // Tags are a full 16 bytes.
          macLength = blockSize;
          tagBuffer = new byte[blockSize];

          // Zeroize working registers buffers
          Arrays.fill(counterWords, 0);
          Arrays.fill(tagMask, (byte) 0);
          Arrays.fill(tagBuffer, (byte) 0);
    }
    
    /** Tag length in bytes */
    private int macLength = 0;
}
