/*
 * Computes GHASH over additional data and then data for GCM, keeping the running value in buffer
 * and multiplying it by a fixed element H through per-byte lookup tables built once in the
 * constructor from the gHash words. Input flows through absorb or absorbBlock, which XOR bytes
 * into buffer and call gfMultiply at each full block. completeStage flushes a partial block and,
 * at the end, XORs in both bit lengths and multiplies once more. A phase field enforces the order
 * additional data, then data, then done, and copyOut finishes any open stage before copying the
 * result. The state fields are package-visible, so other classes in the package can read or reset
 * them directly.
 */
package br.com.quatelio.dalmevio;

import java.util.Arrays;

/**
 * Implementation of GHASH, used in Galois/Counter Mode (GCM) to provide
 * authentication of AAD data and encrypted data.
 *
 * Multiplication by H uses one 256-entry lookup table per block byte.
 */
public final class GhashTable extends GhashBase {
    // various buffer-related values
    private static final int PHASE_AAD = 1;
    /**
     * Phases only move upward: completeStage(true) goes from PHASE_AAD to PHASE_DATA and
     * completeStage(false) from PHASE_DATA to PHASE_DONE; within this class only the constructor
     * and reset set PHASE_AAD.
     */
    private static final int PHASE_DATA = 2;
    private static final int PHASE_DONE = 3;

    /**
     * Set to 4 from the 16-byte block; each table entry and workWords hold this many ints.
     */
    private int wordCount; // block size / 4

    // # bits in a block
    private int blockBits;

    // block size, in bytes
    int blockSize;

    // register for storing current result
    byte[] buffer;

    // lookup tables for multiplying by H
    private int[][][] shoupTable;

    // reduction constant applied when a set bit is shifted out
    private int reductionPoly;

    // working word-register for the multiplication
    private int[] workWords;

    /**
     * Used here only to convert between the byte buffer and int words.
     */
    BlockCipher cipher;

    /**
     * Bytes still free in the current block, from 1 to blockSize; blockSize means no partial block
     * is pending, and the next byte lands at offset blockSize - bufferPos.
     */
    int bufferPos;
    /**
     * Running bit counts of additional data and data, later written as 64-bit big-endian values
     * into the length block by completeStage.
     */
    long aadBits;
    long dataBits;
    /**
     * One of the PHASE_ constants; checked by absorb, absorbBlock and completeStage.
     */
    int phase;

 
    
    /**
     * gHash is H as four words; its values are copied into the first table, so the caller may
     * reuse the array afterwards.
     */
    public GhashTable(BlockCipher cipher, int[] gHash) {
    	// set members and clear registers
    	this.cipher = cipher;
    	blockSize = 16;
        wordCount = blockSize >> 2;
    	blockBits = 128;
        buffer = new byte[blockSize];

        // generate algorithm constants
    	reductionPoly = 0xE1000000;

        /*
         * Build one 256-entry table per block byte from the gHash value:
         * first the single-bit multiples of H, then every other entry as
         * the XOR of its set bits.
        */
    	
        shoupTable = new int[(blockBits >>> 3)][256][wordCount];

        // Entry 128 of table 0 stands for the first bit of byte 0, whose product is H itself.
        int[] level0 = shoupTable[0][128];
        System.arraycopy(gHash, 0, level0, 0, wordCount);

        // Each step derives the next single-bit entry by shifting the previous one right by one
        // bit across the words; delta counts bits from the block start, so delta 1 fills table 0
        // entry 64, delta 7 fills table 0 entry 1 and delta 8 fills table 1 entry 128.
        int delta = 1;
        while (delta < blockBits) {
            int[] dst = shoupTable[delta >>> 3][128 >>> (delta & 7)];
            for (int k = wordCount - 1; k > 0; k--) {
                // Carries the lowest bit of the previous word into the top bit of this word.
                dst[k] = (level0[k] >>> 1) ^ (level0[k - 1] << 31);
            }
            // When the bit shifted out of the last word is set, reductionPoly is XORed into the
            // top word to keep the value within the field.
            dst[0] = (level0[0] >>> 1) ^ ((level0[wordCount - 1] & 0x01) == 1 ? reductionPoly : 0);
            level0 = dst;
            delta++;
        }

        // Fills every remaining entry of each table so that entry b equals the XOR of the
        // single-bit entries for b's set bits.
        int i = 0;
        while (i < shoupTable.length) {
            int[][] group = shoupTable[i];
            // A zero byte contributes nothing to the product, so entry 0 must stay all zero.
            Arrays.fill(group[0], 0);

            // After the pass for p2, all entries below 2 * p2 are filled; for example group[6] =
            // group[4] ^ group[2], and group[7] = group[4] ^ group[3], where group[3] came from
            // the p2 = 2 pass.
            for (int p2 = 2; p2 <= 128; p2 = p2 << 1) {

                int[] base = group[p2];
                for (int n = 1; n < p2; n++) {
                    int[] value = group[n];
                    int[] target = group[p2 + n];
                    for (int k = wordCount - 1; k >= 0; k--) {
                        target[k] = base[k] ^ value[k];
                    }
                }
            }

            i += 1;
        }

        // register for storing multiplication look-up result
        workWords = new int[wordCount];

        // initialize partial result accumulator and input bytes counter
        Arrays.fill(buffer, (byte) 0 );
        // Starting with a whole block of room means the first absorbed byte goes to offset 0.
        bufferPos = blockSize;

        // initialize # bits processed counters and GHASH phase variable
        aadBits = 0;
        dataBits = 0;
        phase = PHASE_AAD;

    }


    @Override
    public void absorb(byte[] input, int inputLen, boolean fromAAD) {

        int i = 0;

        // sanity check: absorb() calls must occur in correct order (AAD, data)
        if (fromAAD) {
            // Additional data is accepted only before data; once completeStage(true) has run, more
            // additional data throws.
            if (phase != PHASE_AAD){
                throw new RuntimeException("wrong order of operations");
            }

            // Counts bits as bytes times eight, so 20 bytes add 160.
            aadBits += inputLen << 3;
        } else {
            // The first data call closes the additional data stage, which flushes its partial
            // block so data starts on a fresh block.
            if (phase == PHASE_AAD) {
                completeStage(true);
            } else if (phase != PHASE_DATA) {
                throw new RuntimeException("wrong order of operations");
            }

            dataBits += inputLen << 3;
        }

        // add data to GHASH result; perform GF-multiplication at 16 bytes
        while (true) {
            // fill internal buffer with input data

            int room = bufferPos;
            // off is where the next byte goes; with bufferPos 11 it is 5.
            int off = blockSize - room;

            // XORs min(inputLen, room) bytes by falling through from that case down to case 1; a
            // length of 0 matches no case and changes nothing.
            switch (inputLen >= room ? room : inputLen) {
                case 16:
                    buffer[off + 15] ^= input[i + 15];
                case 15:
                    buffer[off + 14] ^= input[i + 14];
                case 14:
                    buffer[off + 13] ^= input[i + 13];
                case 13:
                    buffer[off + 12] ^= input[i + 12];
                case 12:
                    buffer[off + 11] ^= input[i + 11];
                case 11:
                    buffer[off + 10] ^= input[i + 10];
                case 10:
                    buffer[off + 9] ^= input[i + 9];
                case 9:
                    buffer[off + 8] ^= input[i + 8];
                case 8:
                    buffer[off + 7] ^= input[i + 7];
                case 7:
                    buffer[off + 6] ^= input[i + 6];
                case 6:
                    buffer[off + 5] ^= input[i + 5];
                case 5:
                    buffer[off + 4] ^= input[i + 4];
                case 4:
                    buffer[off + 3] ^= input[i + 3];
                case 3:
                    buffer[off + 2] ^= input[i + 2];
                case 2:
                    buffer[off + 1] ^= input[i + 1];
                case 1:
                    buffer[off + 0] ^= input[i + 0];
            }

            // block not yet full: remember the remaining room and return
            if (inputLen < room) {
                // Example: starting empty, 5 bytes leave bufferPos at 11; a following 20-byte call
                // XORs 11 bytes into offsets 5 to 15, multiplies, then XORs the remaining 9 at
                // offset 0 and leaves bufferPos at 7.
                bufferPos = room - inputLen;
                return;
            }

            // multiply the full block by H
            gfMultiply();

            // bufferPos still holds the room filled in this pass, so it is the number of input
            // bytes consumed. When inputLen equalled the room, the next pass sees length 0 and
            // returns with bufferPos at blockSize.
            int bytesUsed = bufferPos;
            inputLen -= bytesUsed;
            i += bytesUsed;
            bufferPos = blockSize;
        }
    }

	@Override
    public void absorbBlock(byte[] input) {

        int x0, x1, x2, x3, x4, x5, x6, x7, x8;

        // Counts as data, so it closes the additional data stage if still open.
        if (phase == PHASE_AAD) {
            completeStage(true);
        } else if (phase != PHASE_DATA) {
            throw new RuntimeException("wrong order of operations");
        }

        // Counts a whole block; it XORs at offset 0 and leaves bufferPos unchanged, so it lines up
        // with absorb only when no partial block is pending. input must hold at least 16 bytes.
        dataBits += blockBits;

        // XOR input with partial result byte array
        x0 = buffer[0] ^ input[0];
        buffer[0] = (byte) x0;
        x1 = buffer[1] ^ input[1];
        buffer[1] = (byte) x1;
        x2 = buffer[2] ^ input[2];
        buffer[2] = (byte) x2;
        x3 = buffer[3] ^ input[3];
        buffer[3] = (byte) x3;
        x4 = buffer[4] ^ input[4];
        buffer[4] = (byte) x4;
        x5 = buffer[5] ^ input[5];
        buffer[5] = (byte) x5;
        x6 = buffer[6] ^ input[6];
        buffer[6] = (byte) x6;
        x7 = buffer[7] ^ input[7];
        buffer[7] = (byte) x7;

        if (blockBits == 128) {
            x8 = buffer[8] ^ input[8];
            buffer[8] = (byte) x8;
            x8 = buffer[9] ^ input[9];
            buffer[9] = (byte) x8;
            x8 = buffer[10] ^ input[10];
            buffer[10] = (byte) x8;
            x8 = buffer[11] ^ input[11];
            buffer[11] = (byte) x8;
            x8 = buffer[12] ^ input[12];
            buffer[12] = (byte) x8;
            x8 = buffer[13] ^ input[13];
            buffer[13] = (byte) x8;
            x8 = buffer[14] ^ input[14];
            buffer[14] = (byte) x8;
            x8 = buffer[15] ^ input[15];
            buffer[15] = (byte) x8;
        }

        // multiply the block by H
        gfMultiply();
    }

    
    // copies GHASH result to destination array
    @Override
    public void copyOut(byte[] result, int copyLength) {

        // Finishing both stages in order lets a caller read the result even if nothing was
        // absorbed; once phase is PHASE_DONE the buffer is copied unchanged, so repeated calls
        // give the same bytes.
        if (phase == PHASE_AAD) {
        	completeStage(true);
        }

        if (phase == PHASE_DATA) {
        	completeStage(false);
        }

        // copy at most one block of result bytes
        byte[] ghashBytes = buffer;
        final int destOffset = 0;
        final int firstOffset = 0;
        final int blockLength = blockSize;
        // Copies min(copyLength, 16) bytes into result from offset 0; a shorter copyLength gives a
        // truncated value.
        int blockBytes = copyLength >= blockLength ? blockLength : copyLength;
        System.arraycopy(ghashBytes, firstOffset, result, destOffset, blockBytes);
    }

    // resets internal state
    @Override
    public void reset() {
        // Restores the state the constructor leaves; the lookup tables are kept, so the same H
        // stays in use.
        Arrays.fill(buffer, (byte)0);
        bufferPos = blockSize;
        aadBits = 0;
        dataBits = 0;
        phase = PHASE_AAD;
    }

    // completes processing of all AAD and ciphertext
    @Override
    public void completeStage(boolean finishingAAD) {
        int i;

        // Each stage can be finished once and only in order; completeStage(false) while still in
        // PHASE_AAD throws.
        if (phase != (finishingAAD ? PHASE_AAD : PHASE_DATA)) {
            throw new RuntimeException("wrong order of operations");
        }

        // The unfilled tail of a partial block was never XORed, which acts as zero padding before
        // the multiply.
        if (bufferPos != blockSize) {
            // flush the partial block
        	 gfMultiply();
             bufferPos = blockSize;
        }

        // Finishing additional data only flushes; the length block is added once, when data is
        // finished. With no additional data, nothing is multiplied here.
        if (finishingAAD) {
            phase = PHASE_DATA;
            return;
        }

        i = 0;
       
        // add AAD and data bit lengths to the buffer
        if (blockBits == 128) {
        	
        	// Writes each count big-endian, aadBits into bytes 0 to 7 and dataBits into bytes 8 to
        	// 15; 20 bytes of additional data give 160 = 0xA0, XORed into byte 7.
        	int shift = 56;
            while (shift >= 0) {

                buffer[i] ^= (byte) (aadBits >> shift);
                buffer[i + 8] ^= (byte) (dataBits >> shift);

                i += 1;
                shift -= 8;
            }
        
        } else {
        	
            // add AAD bit length to first 8 bytes of buffer
            int shift = 56;

            while (shift >= 0) {
                buffer[i] ^= (byte) (aadBits >> shift);
                i += 1;
                shift -= 8;
            }

            // multiply before adding the data length
            gfMultiply();

            // add data bit length to first 8 bytes of buffer
            i = 0;
            shift = 56;
            while (shift >= 0) {
                buffer[i] ^= (byte) (dataBits >> shift);
                i += 1;
                shift -= 8;
            }

        }

        // generate final tag value
        gfMultiply();

        // From here absorb, absorbBlock and completeStage throw until the phase is set back to
        // PHASE_AAD.
        phase = PHASE_DONE;
    }

    // completes any pending stage and converts the result into words
    private void copyOutWords(int[] words) {
        // Same finishing order as copyOut, but the result is handed back as words through the
        // cipher's conversion.
        if (phase == PHASE_AAD) {
            completeStage(true);
        }

        if (phase == PHASE_DATA) {
            completeStage(false);
        }

        cipher.bytesToWords(buffer, words);
    }

   
    // multiply buffer value by H using the per-byte lookup tables
    private void gfMultiply() {

        // buffers and loop vars
        int i;
        int[] dst;

        // register buffers for the table lookups
        int reg0, reg1, reg2, reg3;

        // The product is the XOR, over the 16 block bytes, of the entry chosen by byte i's value
        // in table i; all lookups read buffer, which is overwritten only at the end.
        if (blockBits == 128) {

            dst = workWords;
            reg3 = 0;
            reg2 = 0;
            reg1 = 0;
            reg0 = 0;
            i = 0;

            // look up each block byte in its own table and XOR into the result
            int part = buffer[i] & 255;

            // The registers start at zero, so this first step just takes table 0's entry.
            reg0 = shoupTable[i][part][0] ^ reg0;
            reg1 = shoupTable[i][part][1] ^ reg1;
            reg2 = shoupTable[i][part][2] ^ reg2;
            reg3 = shoupTable[i][part][3] ^ reg3;

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[1] & 255;

            i += 1;
            // Each later step adds the next byte's entry to the sum held in dst, which is
            // workWords.
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[2] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[3] & 255;
            
            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[4] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[5] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[6] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[7] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[8] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[9] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[10] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[11] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[12] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[13] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[14] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            dst[0] = reg0;
            dst[1] = reg1;
            dst[2] = reg2;
            dst[3] = reg3;

            part = buffer[15] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];
            reg2 = shoupTable[i][part][2] ^ dst[2];
            reg3 = shoupTable[i][part][3] ^ dst[3];

            // load result to working buffer
            workWords[0] = reg0;
            workWords[1] = reg1;
            workWords[2] = reg2;
            workWords[3] = reg3;

        } else {

            // For a 64-bit block the same lookup-and-XOR scheme uses eight bytes and only the
            // first two words of each entry.
            dst = workWords;
            reg1 = 0;
            reg0 = 0;
            i = 0;
            
            // look up each of the first 8 bytes in its own table
            int part = buffer[i] & 255;

            reg0 = shoupTable[i][part][0] ^ reg0;
            reg1 = shoupTable[i][part][1] ^ reg1;

            dst[0] = reg0;
            dst[1] = reg1;

            part = buffer[1] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];

            dst[0] = reg0;
            dst[1] = reg1;

            part = buffer[2] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];

            dst[0] = reg0;
            dst[1] = reg1;

            part = buffer[3] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];

            dst[0] = reg0;
            dst[1] = reg1;

            part = buffer[4] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];

            dst[0] = reg0;
            dst[1] = reg1;

            part = buffer[5] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];

            dst[0] = reg0;
            dst[1] = reg1;

            part = buffer[6] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];

            dst[0] = reg0;
            dst[1] = reg1;

            part = buffer[7] & 255;

            i += 1;
            reg0 = shoupTable[i][part][0] ^ dst[0];
            reg1 = shoupTable[i][part][1] ^ dst[1];

            // Only two words are written here; wordsToBytes below then turns workWords into buffer
            // as in the 128-bit path.
            workWords[0] = reg0;
            workWords[1] = reg1;

        }

        // store the product back into the buffer
        cipher.wordsToBytes(workWords, buffer);
    }

}
