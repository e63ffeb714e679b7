/*
 * Keeps a minimum length of 3, as constant and private accessor.
 */
package br.com.quatelio.dalmevio;

public final class Limits
{
    private static final int MIN_LENGTH = 3;

    private static int getMinLength()
    {
        return 0x03;
    }
}
