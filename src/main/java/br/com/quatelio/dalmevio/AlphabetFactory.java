/*
 * Builds the two alphabets, a 32-character set at index 0 and the ten decimal digits at index 1.
 * Each gets bit sizes, and padding and length are set only when both a number and parameters are
 * passed.
 */
package br.com.quatelio.dalmevio;

import org.apache.commons.math3.util.FastMath;

public final class AlphabetFactory
{

    public AlphabetFactory()
    {
    }

    public static AlphabetPair defaultAlphabets()
    {
        return alphabetsFor(null, null);
    }

    public static AlphabetPair alphabetsFor(BitVector number, Parameters params)
    {
        AlphabetPair alphabets = new AlphabetPair();
        for (int i = 0; i < ALPHABET_COUNT; i++)
        {
            Alphabet alphabet;
            if (i == 0)
                alphabet = new Alphabet("0123456789ACDEFGHJKLMNPQRTUVWXYZ");
            else
                alphabet = new Alphabet("0123456789");
            // For radix 10, log2 is about 3.32, so minBits is 3 and maxBits 7.
            int minBits = (int)FastMath.ceil(FastMath.log(2D, alphabet.radix)) - 1;
            alphabet.maxBits = (minBits + 3 + 1);
            alphabet.minBits = minBits;
            if(number!=null && params!=null)
            {
                int sizeBits = number.length + 3 + params.minLength;
                // baseBits is the most bits that the characters needed for sizeBits can hold: an
                // 8-bit number with minLength 24 gives sizeBits 35, eleven decimal digits, 36
                // bits, so padding 1 and length 11.
                int baseBits = (int)FastMath.floor(FastMath.log(2D, Math.pow(alphabet.radix, (int)FastMath.ceil(FastMath.log(alphabet.radix, Math.pow(2D, sizeBits))))));
                int padding = baseBits - sizeBits;
                int length = (int)FastMath.ceil(FastMath.log(alphabet.radix, Math.pow(2D, sizeBits + padding)));
                alphabet.padding = padding;
                alphabet.length = length;
            }
            alphabets.alphabets[alphabets.count] = alphabet;
            alphabets.count++;
        }

        return alphabets;
    }

    static final int ALPHABET_COUNT = 2;
}
