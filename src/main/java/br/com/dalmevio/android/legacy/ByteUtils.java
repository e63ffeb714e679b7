package br.com.dalmevio.android.legacy;

/**
 * class with operations with bytes minimizing the data conversion to int32,int64 and
 * others.
 */
public class ByteUtils {


    /**
     * @param me    bytes arrage to left append zeros
     * @param other
     * @return other array appended with zeros in left
     */

    public static byte[] copyMSB(byte me[], byte other[]) {
        // Copies me right-aligned into other and zero-fills on the left. For example, me {1,2}
        // into length 4 gives {0,0,1,2}. If other is shorter, me's leading bytes are dropped:
        // {1,2,3} into length 2 gives {2,3}. other is overwritten and returned.
        int oel = other.length - 1;
        //if oponent size is smaller or equal to my size
        for (int mel = me.length - 1; mel >= 0 && oel >= 0; mel--, oel--) {
            other[oel] = me[mel];
        }
        //if i need to fill with zeros ( only if i need to)
        for (; oel >= 0; oel--) {
            other[oel] = 0;
        }

        return other;
    }


    /**
     * Shifts a byte an integer given an single direction.
     * negative numbers means lshift
     * positive numbers means rshift
     *
     * @param a    bytes
     * @param bits number of bits to be shifted
     * @return
     */

    public static byte[] shift(byte a[], int bits) {
        // The array is treated as one big-endian number, and vacated bytes stay zero. Java's % and
        // / truncate toward zero: bits = 12 gives byteOffset 1, realShift 4, and bits = -10 gives
        // -1 and -2, which are negated below. bits = 0 takes the left branch and copies unchanged.
        byte reply[] = new byte[a.length];

        int realShift = bits % 8;
        int byteOffset = bits / 8;
        int i = 0;

        if (bits > 0) {
            for (i = a.length - 1; (i - byteOffset) >= 0; i--) {
                // The mask stops sign bits from entering on >>>. The neighbour's carry on the next
                // line keeps only its low 8 bits after the cast.
                reply[i] = (byte) (((a[i - byteOffset] & 0xff) >>> realShift));
                if (i - byteOffset > 0) {
                    reply[i] |= (byte) (a[i - byteOffset - 1] << (8 - realShift));
                }
            }

            return reply;
        } else {
            realShift *= -1;
            byteOffset *= -1;
            for (i = 0; (i + byteOffset) < a.length; i++) {
                reply[i] = (byte) (a[i + byteOffset] << (realShift));
                if (i + byteOffset + 1 < a.length) {
                    reply[i] |= (byte) ((a[i + byteOffset + 1] & 0xff) >>> (8 - realShift));
                }
            }

            return reply;
        }
    }

    /**
     * Retrieves a short from a byte array.
     *
     * @param bytes    array of bytes.
     * @param position position on the byte array to retrieve the short from.
     * @return short
     */
    public static short getShortValue(byte[] bytes, int position) {
        // Requires position + 1 < length. A negative position is not checked here and fails on
        // array access.
        if ((position + 1) >= bytes.length) {
            throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create a short on index: " + position);
        }
        short high = (short) ((bytes[position]) & 0xff);
        short low = (short) ((bytes[position + 1]) & 0xff);
        // high << 8 is an int; the cast wraps it, so {0xFF, 0xFE} gives -2.
        return (short) (0x0000 | (high << 8) | (low));
    }

    public static void setShortValue(byte[] bytes, int position, short value) {
        if ((position + 1) >= bytes.length) {
            throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create a short on index: " + position);
        }
        bytes[position] = (byte) (value >>> 8);
        bytes[position + 1] = (byte) (value);
    }


    /**
     * Retrieves an integer from a byte array.
     *
     * @param bytes    array of bytes.
     * @param position position on the byte array to retrieve the intefer from.
     * @return int.
     */
    public static int getIntValue(byte[] bytes, int position) {
        if ((position + 3) >= bytes.length) {
            throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create an int on index: " + position);
        }
        int value = (int) (0x00000000);
        // Big-endian: {0, 0, 1, 0} gives 256.
        value |= ((bytes[position] & 0xff) << 24);
        value |= ((bytes[position + 1] & 0xff) << 16);
        value |= ((bytes[position + 2] & 0xff) << 8);
        value |= (bytes[position + 3] & 0xff);
        return value;
    }


    /**
     * @param bytes
     * @param position
     * @param value
     */
    public static void setIntValue(byte[] bytes, int position, int value) {
        if ((position + 3) >= bytes.length) {
            throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create an int on index: " + position);
        }
        bytes[position] = (byte) ((value) >>> 24);
        bytes[position + 1] = (byte) ((value) >>> 16);
        bytes[position + 2] = (byte) ((value) >>> 8);
        bytes[position + 3] = (byte) (value);
    }

    /**
     * Retrieves an long from a byte array.
     *
     * @param bytes    array of bytes.
     * @param position position on the byte array to retrieve the intefer from.
     * @return long.
     */
    public static long getLongValue(byte[] bytes, int position) {
        if ((position + 7) >= bytes.length) {
            throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create a long on index: " + position);
        }
        long value = 0x0000000000000000L;
        // Each byte is widened to long before shifting. An int shifted by 56 would actually shift
        // by 24.
        value |= ((long) (bytes[position] & 0xff) << 56);
        value |= ((long) (bytes[position + 1] & 0xff) << 48);
        value |= ((long) (bytes[position + 2] & 0xff) << 40);
        value |= ((long) (bytes[position + 3] & 0xff) << 32);
        value |= ((long) (bytes[position + 4] & 0xff) << 24);
        value |= ((long) (bytes[position + 5] & 0xff) << 16);
        value |= ((long) (bytes[position + 6] & 0xff) << 8);
        value |= ((long) (bytes[position + 7] & 0xff));

        return value;
    }

    public static void setLongValue(byte[] bytes, int position, long value) {
        if ((position + 7) >= bytes.length) {
            throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create a long on index: " + position);
        }
        bytes[position] = (byte) ((value) >>> 56);
        bytes[position + 1] = (byte) ((value) >>> 48);
        bytes[position + 2] = (byte) ((value) >>> 40);
        bytes[position + 3] = (byte) ((value) >>> 32);
        bytes[position + 4] = (byte) ((value) >>> 24);
        bytes[position + 5] = (byte) ((value) >>> 16);
        bytes[position + 6] = (byte) ((value) >>> 8);
        bytes[position + 7] = (byte) (value);
    }


    /**
     * Performs logic operation given the bigest array on the parameters
     *
     * @param a
     * @param b
     * @return new bytes arrays with the size of the biggest array
     */
    public static byte[] opOr(byte a[], byte b[]) {
        // Arrays are aligned at index 0, unlike copyMSB, and the longer array's tail is copied
        // unchanged. For example, {0x01} | {0x10, 0x20} gives {0x11, 0x20}. On equal lengths a
        // counts as big. The inputs are not modified.
        byte big[] = a.length >= b.length ? a : b;
        byte small[] = a.length >= b.length ? b : a;
        byte reply[] = new byte[big.length];

        for (int i = 0; i < small.length; i++) {
            reply[i] = (byte) (big[i] | small[i]);
        }

        for (int i = small.length; i < big.length; i++) {
            reply[i] = big[i];
        }

        return reply;
    }

    /**
     * @param bytes
     * @param values
     */
    public static void set4ints(byte[] bytes, int[] values) {
        // bytes needs at least 16 entries and values at least 4.
        values[0] = getIntValue(bytes, 0);
        values[1] = getIntValue(bytes, 4);
        values[2] = getIntValue(bytes, 8);
        values[3] = getIntValue(bytes, 12);

    }

    /**
     * @param values
     * @param bytes
     */
    public static void set16bytes(int[] values, byte[] bytes) {
        setIntValue(bytes, 0, values[0]);
        setIntValue(bytes, 4, values[1]);
        setIntValue(bytes, 8, values[2]);
        setIntValue(bytes, 12, values[3]);
    }

    /**
     * @param bytes
     * @param value
     */
    public static void fill(byte[] bytes, byte value) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = value;
        }
    }

    /**
     * @param ints
     * @param value
     */
    public static void fill(int[] ints, int value) {
        for (int i = 0; i < ints.length; i++) {
            ints[i] = value;
        }
    }


    /**
     * converts an invariante cultural string code plain hexadecimal to binary array
     *
     * @param hexadecimal
     * @return byte array with binary codes
     */
    public static byte[] hexToByteArray(String hexadecimal) {
        String strPeso = new String("");
        byte bPeso[];
        int peso;

        // Odd lengths get a leading '0': "abc" becomes "0abc", which gives {0x0a, 0xbc}. An empty
        // string gives an empty array.
        peso = hexadecimal.length();

        //se impar, adiciona ZERO
        if ((peso % 2) != 0) {
            strPeso = new String("0" + hexadecimal);
            peso++;
        } else {
            strPeso = new String(hexadecimal);
        }

        bPeso = new byte[peso / 2];
        for (int i = 0, j = 0; j < peso; j = j + 2, i++) {
            char a, b;
            byte c, d;

            a = strPeso.charAt(j);
            b = strPeso.charAt(j + 1);

            c = byteFromHex(b);
            d = byteFromHex(a);

            // The first char is the high nibble. "ff" gives 15 + 240 = 255, which wraps to -1.
            bPeso[i] = (byte) (c + (d << 4));
        }

        return bPeso;
    }

    /**
     * Two lowercase hex chars per byte. This round-trips with hexToByteArray for even-length
     * input.
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuffer s = new StringBuffer();

        for (int i = 0; i < a.length; i++) {
            s.append(hexFromByte(a[i]));
        }

        return s.toString();
    }

    /**
     * return a hexadecimal representation of 8bits value
     *
     * @param zero
     * @return
     */
    public static String hexFromByte(byte zero) {
        char chars[] = new char[2];

        // >>> on a byte sign-extends first, so the mask is needed. 0xAB becomes 0xFFFFFFAB >>> 4,
        // which masks to 0xA.
        chars[0] = hexFrom4bits((byte) ((zero >>> 4) & 0x0f));
        chars[1] = hexFrom4bits((byte) ((zero) & 0x0f));

        return new String(chars);
    }

    /**
     * converts an invariant cultural from char to binary value
     *
     * @param hex
     * @return
     */
    public static byte byteFromHex(char hex) {
        if ((hex >= '0') && (hex <= '9')) {
            return (byte) (hex - '0');
        } else if ((hex >= 'A') && (hex <= 'F')) {
            return (byte) (10 + (hex - 'A'));
        } else if ((hex >= 'a') && (hex <= 'f')) {
            return (byte) (10 + (hex - 'a'));
        }

        // Non-hex characters give 0, which cannot be told apart from '0'.
        return 0;
    }

    public static char hexFrom4bits(byte zero) {
        switch (zero) {
            case 0:
                return '0';
            case 1:
                return '1';
            case 2:
                return '2';
            case 3:
                return '3';
            case 4:
                return '4';
            case 5:
                return '5';
            case 6:
                return '6';
            case 7:
                return '7';
            case 8:
                return '8';
            case 9:
                return '9';
            case 10:
                return 'a';
            case 11:
                return 'b';
            case 12:
                return 'c';
            case 13:
                return 'd';
            case 14:
                return 'e';
            case 15:
                return 'f';

            // Returns char 0 outside 0..15. hexFromByte masks its input, so it never reaches this.
            default:
                return 0;
        }
    }


}
