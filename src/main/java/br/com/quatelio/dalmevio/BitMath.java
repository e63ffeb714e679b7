/*
 * Integer helpers that round FastMath logarithms to whole numbers.
 */
package br.com.quatelio.dalmevio;

import org.apache.commons.math3.util.FastMath;

public final class BitMath {

    /**
     * FastMath.log(2, x) is the base-2 logarithm of x, so x = 5 gives ceil(2.32) - 1 = 2.
     */
    private static int exponentMinusOne(final int x) {
        return (int) FastMath.ceil(FastMath.log(2,
                x)) - 1;
    }

    private static int offsetRange(final int pow, final int exp) {
        return pow + (int) FastMath.ceil(FastMath.log(2,
                exp)) - 1 + 1;
    }

    private static int logBase(final int p, final int e) {
        return (int) FastMath.ceil(FastMath.log(e,
                Math.pow((double) 2, (double) p)));
    }

    /**
     * With p = 8 and e = 10, logBase gives ceil(log10 256) = 3, and the result is floor(log2 1000)
     * - 8 = 9 - 8 = 1.
     */
    private static int dlogPower(final int p, final int e) {
        final int exp = logBase(p, e);
        return (int) FastMath
                .floor(FastMath.log(
                        2,
                        Math.pow((double) e, (double) exp))) - p;
    }
}
