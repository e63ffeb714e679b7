/*
 * Converts between big integers and strings whose digits are the characters of a base string, each
 * digit worth its index there. toBaseString writes the most significant digit first and parseBase
 * reads that form back. Both mark negatives with a leading "-", and parseBase throws CardException
 * for a character outside the base.
 */
package br.com.quatelio.dalmevio;

import java.math.BigInteger;

public final class BaseConverter
{


    public static String toBaseString(BigInteger increment, String base)
    {
        BigInteger baseNumber = BigInteger.valueOf(base.length());
        boolean negative;
        if (increment.compareTo(BigInteger.ZERO) < 0)
            negative = true;
        else
            negative = false;
        String res = "";
        if (negative)
            increment = increment.negate();
        // Division produces digits least significant first, so each is prepended; the do-while
        // emits one digit for zero, so 0 becomes "0" in decimal.
        do
        {
            BigInteger result[] = increment.divideAndRemainder(baseNumber);
            BigInteger quotient = result[0];
            BigInteger remainder = result[1];
            res = base.charAt(remainder.intValue()) + res;
            if (quotient.compareTo(BigInteger.ZERO) <= 0)
                break;
            increment = quotient;
        } while (true);
        return negative ? "-" + res : res;
    }

    private static String toBaseStringFromBytes(byte[] bytes, String base)
    {
        return toBaseString(new BigInteger(1, bytes), base);
    }

    private static BigInteger parseBase(String code, String base) throws CardException
    {
        boolean negative = false;
        BigInteger big = BigInteger.valueOf(base.length());
        BigInteger bigincrement = BigInteger.ONE;
        BigInteger bigres = BigInteger.ZERO;
        if (code.startsWith("-"))
        {
            negative = true;
            code = code.substring(1);
        }
        // Reads right to left while the weight grows by the base: "-12" in decimal is 2·1 + 1·10 =
        // 12, negated to -12.
        for (int i = code.length() - 1; i >= 0; i--)
        {
            int index = base.indexOf(code.charAt(i));
            if (index == -1)
                throw new CardException("O caractere \"" + code.charAt(i) + "\" não pertence ao alfabeto \"" + base + "\".");
            bigres = bigres.add(bigincrement.multiply(BigInteger.valueOf(index)));
            bigincrement = bigincrement.multiply(big);
        }

        if (negative)
            bigres = bigres.negate();
        return bigres;
    }

    private static BigInteger unsignedValue(byte[] bytes)
    {
        return new BigInteger(1, bytes);
    }

    public BaseConverter()
    {
    }
}
