/*
 * Computes a CMAC (OMAC1) tag with a 16-byte block cipher. state is -1 before setup, 0 while
 * absorbing and 1 once finished: deriveSubkeys sets 0, update and finishBlock throw unless it is
 * 0, and doFinal finishes once and afterwards returns the same internal macState array. lBlock
 * holds the subkey L and macState the running chain value; MacGenerator.cmac sets these public
 * fields directly instead of calling the private methods.
 */
package br.com.quatelio.dalmevio;

import java.util.Arrays;

public final class OmacCipher
{

    public final BlockCipher cipher;
    public final int blockSize;
    public int remaining;
    public int rb;
    public byte[] lBlock;
    public byte[] macState;
    public int state;

    private void deriveSubkeys()
    {
        // Subkey: the encrypted zero block, doubled in GF(2^128)
        Arrays.fill(lBlock, (byte)0);
        int[] tmp = new int[lBlock.length / 4];
        cipher.bytesToWords(lBlock, tmp);
        cipher.encryptBlock(tmp, tmp);
        cipher.wordsToBytes(tmp, lBlock);

        // Doubling shifts the 16 bytes left one bit, carrying in each right neighbour's top bit,
        // and XORs rb 0x87 into the last byte when the dropped top bit was set.
        boolean h0_msb = (lBlock[0]&(1<<7))!=0;
        int i=0;
        for (; i < blockSize - 0x01; i++)
        {
            lBlock[i] = (byte)((lBlock[i] << 1) | ((lBlock[i + 0x01] & 0xFF) >>> 7));
        }
        lBlock[i] = (byte)(lBlock[i] << 1 ^ (h0_msb ? rb : 0));
        Arrays.fill(macState, (byte)0);
        remaining = blockSize;
        state = 0;
    }

    private void reset()
    {
        Arrays.fill(lBlock, (byte)0);
        Arrays.fill(macState, (byte)0);
        state = -1;
    }

    private void update(byte[] input, int len)
    {
        if (state != 0)
            throw new RuntimeException("OMAC computation not initialized");
        int copyStart2 = blockSize - remaining;
        int inputPos = 0;
        // A block is encrypted only once more input follows it, so the final block, full or
        // partial, waits for finishBlock; 16 bytes fill the block and leave remaining 0
        // unencrypted.
        while (len > remaining)
        {
            for (int i = 0; i < remaining; i++)
                macState[copyStart2 + i] = (byte)(input[inputPos + i] ^ macState[copyStart2 + i]);

            int[] tmp = new int[this.macState.length / 4];
            this.cipher.bytesToWords(macState, tmp);
            this.cipher.encryptBlock(tmp, tmp);
            this.cipher.wordsToBytes(tmp, macState);

            len -= remaining;
            inputPos += remaining;
            remaining = blockSize;
            copyStart2 = 0;
        }

        for (int j = 0; j < len; j++)
            macState[copyStart2 + j] = (byte)(input[inputPos + j] ^ macState[copyStart2 + j]);

        remaining -= len;
    }

    private void finishBlock()
    {
        if (state != 0)
            throw new RuntimeException("OMAC computation not initialized");
        if (remaining > 0)
        {
            // Incomplete last block: use the doubled subkey and pad
            boolean msbSet = (lBlock[0] & 128) != 0;
            int k = 0;
            for (; k < blockSize - 0x01; k++)
            {
                lBlock[k] = (byte)((lBlock[k] << 1) | ((lBlock[k + 0x01] & 0xFF) >>> 7));
            }
            lBlock[k] = (byte)(lBlock[k] << 1 ^ (msbSet ? rb : 0));
            // The 0x80 bit goes at the first unfilled byte, index 0 for empty input; a full last
            // block skips this branch and uses L undoubled.
            macState[blockSize-remaining] ^= 128;
            remaining = 0;
        }
        for (int j = 0; j < blockSize; j++)
            macState[j] ^= lBlock[j];

        final int[] tmp = new int[this.macState.length / 4];
        this.cipher.bytesToWords(macState,tmp);
        this.cipher.encryptBlock(tmp,tmp);
        this.cipher.wordsToBytes(tmp,macState);
        state = 1;
    }

    public final byte[] doFinal()
    {
        if (state == 0)
            finishBlock();
        else
        if (state != 1)
            throw new RuntimeException("OMAC computation not initialized");
        return macState;
    }

    public OmacCipher(BlockCipher cipher)
    {
        this.cipher = cipher;
        blockSize = 16;
        remaining = 16;
        rb = 0x87;
        lBlock = new byte[16];
        Arrays.fill(lBlock, (byte)0);
        macState = new byte[16];
        Arrays.fill(macState, (byte)0);
        state = -1;
    }
}
