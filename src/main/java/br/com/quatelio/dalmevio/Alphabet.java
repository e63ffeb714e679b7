/*
 * Describes one output alphabet: its characters, a radix equal to their count, and the bit sizes,
 * padding and output length that AlphabetFactory fills in and that Encoder and NumberCodec read
 * through the public fields.
 */
package br.com.quatelio.dalmevio;

public final class Alphabet
{

    public int minBits;
    public int maxBits;
    public int length;
    public int padding;
    public final int radix;
    final String alphabet;

    private int getRadix()
    {
        return radix;
    }

    private int getMinBits()
    {
        return minBits;
    }

    private int getMaxBits()
    {
        return maxBits;
    }

    private int getLength()
    {
        return length;
    }

    private String getAlphabet()
    {
        return alphabet;
    }

    private void setMinBits(int i)
    {
        minBits = i;
    }

    private void setMaxBits(int i)
    {
        maxBits = i;
    }

    private void setLength(int i)
    {
        length = i;
    }

    private void setPadding(int i)
    {
        padding = i;
    }

    private int getPadding()
    {
        return padding;
    }

    /**
     * The four sizes start at -1 until AlphabetFactory sets them; a length left at -1 makes
     * NumberCodec.toPaddedString add no padding.
     */
    public Alphabet(String s)
    {
        minBits = -1;
        maxBits = -1;
        length = -1;
        padding = -1;
        alphabet = s;
        radix = s.length();
    }
}
