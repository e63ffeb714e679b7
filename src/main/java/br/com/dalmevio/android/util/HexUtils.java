/*
 * Converts between hex text and bytes without external helpers: one method parses two characters
 * per byte, and the other writes two lowercase digits per byte.
 */
package br.com.dalmevio.android.util;

import java.io.ByteArrayOutputStream;

public final class HexUtils
{
  public static byte[] convert(String hex)
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    for (int index = 0; index < hex.length(); index += 2)
    {
      int high = hex.charAt(index);

      // An odd length is detected only when the last lone character is reached; an empty string
      // yields an empty array.
      if (index + 1 >= hex.length())
        throw new IllegalArgumentException("hexUtil.odd");

      int low = hex.charAt(index + 1);

      byte value = 0;

      // Codes 48-57, 97-102 and 65-70 are the characters 0-9, a-f and A-F; for "A7", 'A' adds 160
      // and '7' adds 7, giving byte -89, which is 0xA7.
      if ((high >= 48) && (high <= 57))
      {
        value = (byte)(value + (high - 48) * 16);
      }
      else
        if ((high >= 97) && (high <= 102))
        {
          value = (byte)(value + (10 + (high - 97)) * 16);
        }
        else
        {
          if ((high < 65) || (high > 70))
            throw new IllegalArgumentException("hexUtil.bad");

          value = (byte)(value + (10 + (high - 65)) * 16);
        }

      if ((low >= 48) && (low <= 57))
      {
        value = (byte)(value + (low - 48));
      }
      else
        if ((low >= 97) && (low <= 102))
        {
          value = (byte)(value + (10 + (low - 97)));
        }
        else
        {
          if ((low < 65) || (low > 70))
            throw new IllegalArgumentException("hexUtil.bad");

          value = (byte)(value + (10 + (low - 65)));
        }

      stream.write(value);
    }

    return stream.toByteArray();
  }

  public static String convert(byte[] bytes)
  {
    StringBuffer buffer = new StringBuffer(bytes.length * 2);
    for (int i = 0; i < bytes.length; ++i)
    {
      int value = bytes[i];
      // convertDigit masks with 15, which undoes sign extension: -89 shifted right by 4 is -6,
      // masked to 10 it gives "a", then the low 7 gives "7", so the output is "a7".
      buffer.append(convertDigit(value >> 4));
      value &= 15;
      buffer.append(convertDigit(value));
    }

    return buffer.toString();
  }

  private static char convertDigit(int digit)
  {
    if ((digit &= 15) >= 10)
      return (char)(97 + (digit - 10));

    return (char)(48 + digit);
  }
}
