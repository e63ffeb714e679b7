/*
 * Groups the run settings: the settings bits, count, size, a start time in milliseconds and a step
 * in seconds (TimeStepCounter divides by step · 1000), the alphabets, and fixed constants. Encoder
 * writes settings after the number, AlphabetFactory and Transformer read minLength, and
 * Transformer reads stride and offset.
 */
package br.com.quatelio.dalmevio;

public final class Parameters
{

    private int getCount()
    {
        return count;
    }

    private int getSize()
    {
        return size;
    }

    private long getStart()
    {
        return start;
    }

    private int getStep()
    {
        return step;
    }

    private AlphabetPair getAlphabets()
    {
        return alphabets;
    }

    private FixedBitSet getSettings()
    {
        return settings;
    }

    public Parameters(FixedBitSet ms, int count, int size, long start, int step, AlphabetPair alphabets)
    {
        // Fixed constants: minLength 24 bits, byteRange 256 copied into range, keyLength 144,
        // stride 1 and offset 0; with these, Transformer's first window ends at bit 24 and each
        // later one moves by one bit.
        minLength = 0x18;
        byteRange = 0x100;
        range = byteRange;
        keyLength = 0x90;
        stride = 0x01;
        offset = 0x00;
        settings = ms;
        this.count = count;
        this.size = size;
        this.start = start;
        this.step = step;
        this.alphabets = alphabets;
    }

    private int getMinLength()
    {
        return minLength;
    }

    private int getRange()
    {
        return range;
    }

    private int getByteRange()
    {
        return byteRange;
    }

    private int getKeyLength()
    {
        return keyLength;
    }

    private int getStride()
    {
        return stride;
    }

    private int getOffset()
    {
        return offset;
    }

    public final FixedBitSet settings;
    private final Integer count;
    private final Integer size;
    public final Long start;
    public final Integer step;
    private final AlphabetPair alphabets;
    public final Integer minLength;
    private final Integer range;
    private final Integer byteRange;
    public final Integer keyLength;
    public final Integer stride;
    public final Integer offset;
}
