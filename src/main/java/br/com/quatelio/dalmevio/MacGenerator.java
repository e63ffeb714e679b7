/*
 * Computes a CMAC of a frame counter for a fixed identity and key, using AesEngine through
 * OmacCipher. The constructor lays out one reusable buffer: frame bytes from index 0, the hash id
 * at 8, the id bytes from 9 and extra bytes from 13. generate overwrites the frame part, runs cmac
 * with key.chave128() and hands the 16-byte tag and digits to BitVector.fromBytesWithLength.
 */
package br.com.quatelio.dalmevio;

import br.com.quatelio.dalmevio.structure.UpChave;
import br.com.quatelio.dalmevio.util.ByteUtils;

import java.util.Arrays;

public final class MacGenerator
{
    /**
     * Drives an OmacCipher through its public fields with the same steps as its private subkey and
     * update methods, then calls doFinal. The strict len > remaining test leaves the last block,
     * even a full one, unencrypted so doFinal can mix in the subkey; a 20-byte message encrypts
     * one block and keeps 4 bytes, remaining 12.
     */
    private static byte[] cmac(byte[] message, byte[] keyBytes)
    {
        AesEngine aescipher = new AesEngine();
        aescipher.setKey(keyBytes, keyBytes.length, 1);
        OmacCipher cmac = new OmacCipher(aescipher);

        // Subkey: the encrypted zero block, doubled in GF(2^128)
        Arrays.fill(cmac.lBlock, (byte)0);
        int[] words = new int[cmac.lBlock.length / 4];
        cmac.cipher.bytesToWords(cmac.lBlock, words);
        cmac.cipher.encryptBlock(words, words);
        cmac.cipher.wordsToBytes(words, cmac.lBlock);
        boolean msb = (cmac.lBlock[0] & 0x80) != 0;
        int i = 0;
        for (; i < cmac.blockSize - 1; i++)
            cmac.lBlock[i] = (byte)((cmac.lBlock[i] << 1) | ((cmac.lBlock[i + 1] & 0xFF) >>> 7));
        cmac.lBlock[i] = (byte)(cmac.lBlock[i] << 1 ^ (msb ? cmac.rb : 0));
        Arrays.fill(cmac.macState, (byte)0);
        cmac.remaining = cmac.blockSize;
        cmac.state = 0;

        // Absorb the message block by block
        int len = message.length;
        int copyStart = cmac.blockSize - cmac.remaining;
        int inputPos = 0;
        while (len > cmac.remaining)
        {
            for (int j = 0; j < cmac.remaining; j++)
                cmac.macState[copyStart + j] ^= message[inputPos + j];
            int[] blockWords = new int[cmac.macState.length / 4];
            cmac.cipher.bytesToWords(cmac.macState, blockWords);
            cmac.cipher.encryptBlock(blockWords, blockWords);
            cmac.cipher.wordsToBytes(blockWords, cmac.macState);
            len -= cmac.remaining;
            inputPos += cmac.remaining;
            cmac.remaining = cmac.blockSize;
            copyStart = 0;
        }
        for (int j = 0; j < len; j++)
            cmac.macState[copyStart + j] ^= message[inputPos + j];
        cmac.remaining -= len;
        return cmac.doFinal();
    }

    public final BitVector generate(long frame)
    {
        byte[] bytes = ByteUtils.longToByteArray(frame);
        // buffer is a field reused by every call, so calls on one instance from several threads
        // overwrite each other's frame bytes.
        for (int i = 0; i < bytes.length; i++)
            buffer[i] = bytes[i];

        byte hash[] = cmac(buffer,key.chave128());
        return BitVector.fromBytesWithLength(hash,digits);
    }

    private boolean matches(BitVector number, int frames)
    {
        return generate(frames).equals(number);
    }

    public MacGenerator(byte hashId, int id, byte[] extra, UpChave key, int digits)
    {
        startIndex = 0;
        typeIndex = 8;
        valueIndex = 9;
        dataIndex = 13;
        byte idBytes[] = ByteUtils.intToByteArray(id);
        if (extra == null)
            extra = new byte[0];
        this.digits = digits;
        this.key = key;
        // Size is 9 + id bytes + extra; extra starts at the fixed index 13, which lines up with
        // the id only when intToByteArray returns four bytes.
        buffer = new byte[9 + idBytes.length + extra.length];
        buffer[typeIndex] = hashId;
        for (int i = 0; i < idBytes.length; i++)
            buffer[valueIndex + i] = idBytes[i];

        for (int j = 0; j < extra.length; j++)
            buffer[dataIndex + j] = extra[j];

    }

    private final int startIndex;
    private final int typeIndex;
    private final int valueIndex;
    private final int dataIndex;
    private final int digits;
    private final UpChave key;
    private byte[] buffer;
}
