package br.com.dalmevio.android.legacy;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Utility class to read values from a ByteArray.
 */
public class ByteArrayReader extends ByteArrayInputStream {
    /**
     * Constructor.
     *
     * @param buf byte array to be read.
     */
    public ByteArrayReader(byte[] buf) {
        // Values are read big-endian through ByteUtils, matching ByteArrayWriter.
        super(buf);
    }

    /**
     * Reads a byte.
     *
     * @return byte.
     * @throws java.io.IOException
     */
    public byte readByte() throws IOException {
        int b = read();
        if (b == -1) {
            throw new IOException("End of stream reached");
        }

        // read() returns 0..255; the cast restores the signed byte, so 255 becomes -1.
        return (byte) (b & 0xff);
    }

    /**
     * Reads a boolean.
     *
     * @return boolean.
     * @throws java.io.IOException
     */
    public boolean readBoolean() throws IOException {
        int b = read();
        if (b == -1) {
            throw new IOException("End of stream reached");
        }

        // Any nonzero byte is true; ByteArrayWriter writes 1.
        return (b != 0);
    }

    /**
     * Reads a short.
     *
     * @return short.
     * @throws java.io.IOException
     */
    public short readShort() throws IOException {
        // Big-endian: bytes {0x01, 0x02} give 0x0102 = 258.
        byte[] b = readBytes(2);
        return ByteUtils.getShortValue(b, 0);
    }

    /**
     * Reads an integer.
     *
     * @return int.
     * @throws java.io.IOException
     */
    public int readInteger() throws IOException {
        byte[] b = readBytes(4);
        return ByteUtils.getIntValue(b, 0);
    }

    /**
     * Reads a long.
     *
     * @return Long.
     * @throws java.io.IOException
     */
    public long readLong() throws IOException {
        byte[] b = readBytes(8);
        return ByteUtils.getLongValue(b, 0);
    }

    /**
     * Reads n-bytes.
     *
     * @param size size of the bytes to be read.
     * @return byte arrays with the requested size.
     * @throws java.io.IOException
     */
    public byte[] readBytes(int size) throws IOException {
        byte[] b = new byte[size];
        // Size 0 returns an empty array without reading. On a short read, the bytes that were read
        // are still consumed before the exception. A negative size throws
        // NegativeArraySizeException.
        if (size > 0 && read(b) != b.length) {
            throw new IOException("End of stream reached");
        }
        return b;
    }

    /**
     * Reads a String.
     *
     * @param size size of the String.
     * @return String.
     * @throws java.io.IOException
     */
    public String readString(int size) throws IOException {
        // Decodes with the platform default charset.
        return new String(readBytes(size));
    }

    /**
     * Reads remaining bytes.
     *
     * @return byte array.
     * @throws java.io.IOException
     */
    public byte[] readRemainingBytes() throws IOException {
        // For a ByteArrayInputStream, available() is exactly the unread count, so this drains the
        // buffer. At the end it returns an empty array.
        byte tbuff[] = new byte[available()];
        read(tbuff);
        return tbuff;
    }
}
