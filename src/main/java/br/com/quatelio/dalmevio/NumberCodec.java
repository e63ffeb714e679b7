/*
 * Shapes a bit field for output and renders it in an alphabet.
 */
package br.com.quatelio.dalmevio;

import java.math.BigInteger;

public final class NumberCodec
{

    public static BitVector splitBlocks(BitVector number, int blockSize)
    {

        BitVector result = (BitVector)number.clone();
        if (number.length < blockSize * 2)
            return result;
        BitVector tmp = new BitVector(blockSize);
        // A field shorter than two blocks came back unchanged; otherwise, starting after the
        // length % blockSize leading bits, every full block, the last included, is XORed into tmp,
        // which replaces the last block; length 20, block 8 folds the blocks at 4 and 12.
        for (int i = number.length % blockSize; i < number.length; i += blockSize)
            tmp.xorWith(number.subRange(i, i + blockSize));

        result.writeAt(number.length - blockSize, tmp);
        return result;
    }

    private static BitVector splitBlocksCopy(BitVector bitvector, int i)
    {
        return splitBlocks(bitvector, i);
    }

    public static String toPaddedString(BitVector number, Alphabet alphabet)
    {
        byte[] bytes = number.toByteArray();
        String result = BaseConverter.toBaseString(new BigInteger(1, bytes), alphabet.alphabet);
        // Left-pads with the first character, so "7" becomes "007" when length is 3.
        for (; result.length() < alphabet.length; result = alphabet.alphabet.charAt(0) + result)
            ;
        return result;
    }
}
