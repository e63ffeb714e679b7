/*
 * Appends state.number after the input bits and encrypts overlapping 24-bit windows in turn with
 * WideBlockCipher, each seeing the output of earlier ones. Windows end from firstIndex up to k =
 * number length + minLength - 2 in steps of stride; the one ending at k uses keys[0], earlier ones
 * higher indices, so an 8-bit number with defaults needs keys[0] to keys[6].
 */
package br.com.quatelio.dalmevio;

import br.com.quatelio.dalmevio.structure.UpChave;

public final class Transformer
{
    private static int firstIndex(int lastIndex, int offset, int key, int nextIndex)
    {
        int i = Math.max(0x17, offset);
        if (key > 0)
        {
            int j = lastIndex - (key - 0x01) * nextIndex;
            if (j > i)
                i = j;
        }
        // Raises i by (lastIndex - i) % nextIndex so the loop lands exactly on lastIndex;
        // lastIndex 30, i 23, step 4 gives 26.
        for (int k = (lastIndex - i) % nextIndex; k != 0;)
        {
            i += k;
            return i;
        }

        return i;
    }


    public final BitVector transform(BitVector bitvector)
    {
        UpChave keys[] = state.keys;
        int i = state.number.length;
        int j = params.minLength.intValue();
        int k = i + j - 0x02;
        int l = params.stride.intValue();
        int offset = params.offset.intValue();
        BitVector result = (BitVector)bitvector.clone();
        result.writeAt(bitvector.length,state.number);
        int endIndex;
        // minLength goes in as offset and params.offset as key.
        for (endIndex = firstIndex(k, j, offset, l); endIndex <= k; endIndex += l)
        {
            int startIndex = endIndex - 0x17;
            BitVector block = result.subRange(startIndex, endIndex + 0x01);
            int keyIndex = (k - endIndex) / l;
            byte blockBytes[] = block.toByteArray();

            WideBlockCipher cipher = new WideBlockCipher();
            cipher.init(keys[keyIndex].chave144(), false); // chave
            cipher.transform(blockBytes);
            cipher.reset();

            result.writeAt(startIndex,BitVector.fromBytes(blockBytes));
        }

        return result;
    }

    public Transformer(Parameters parameters, CipherState cipherstate)
    {
        params = parameters;
        state = cipherstate;
    }

    Parameters params;
    CipherState state;
}
