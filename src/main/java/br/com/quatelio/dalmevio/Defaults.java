/*
 * Holds the default round count of 3 as a public constant, plus a BitVector value reachable only
 * through private accessors.
 */
package br.com.quatelio.dalmevio;

public final class Defaults
{

    private static int getUnsetIndex()
    {
        return -1;
    }

    private static void noop()
    {
    }

    private BitVector getValue()
    {
        return value;
    }

    private void setValue(BitVector value)
    {
        this.value = value;
    }

    private BitVector value;
    public static final int DEFAULT_ROUNDS = 3;

    public Defaults()
    {
    }

    private Defaults(byte flag)
    {
    }
}
