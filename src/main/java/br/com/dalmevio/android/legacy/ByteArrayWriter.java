package br.com.dalmevio.android.legacy;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class to write Bytes in an ByteArray.
 */
public class ByteArrayWriter {
    /**
     * Chunks are concatenated in write order by build(). size must always equal the sum of chunk
     * lengths, or build() fails with an array bounds error.
     */
    public Vector chunks = new Vector();
    public int size = 0;

    /**
     * Contructor.
     */
    public ByteArrayWriter() {
    }

    /**
     * Write byte to stream.
     *
     * @param value byte to write.
     */
    public void writeByte(byte value) {
        size++;
        byte[] b = {value};
        chunks.addElement(b);
    }

    /**
     * Write bool value to stream.
     *
     * @param value boolean to write.
     */
    public void writeBoolean(boolean value) {
        size++;
        byte[] b = {(value) ? (byte) 1 : 0};
        chunks.addElement(b);
    }

    /**
     * Write short value to stream.
     *
     * @param value short to write.
     */
    public void writeShort(short value) {
        size += 2;
        byte[] b = new byte[2];
        ByteUtils.setShortValue(b, 0, value);
        chunks.addElement(b);
    }

    /**
     * Write int32 value to stream.
     *
     * @param value int32 to write.
     */
    public void writeInteger(int value) {
        size += 4;
        byte[] b = new byte[4];
        ByteUtils.setIntValue(b, 0, value);
        chunks.addElement(b);
    }

    /**
     * Write long64 to stream.
     *
     * @param value long64 to write.
     */
    public void writeLong(long value) {
        size += 8;
        byte[] b = new byte[8];
        ByteUtils.setLongValue(b, 0, value);
        chunks.addElement(b);
    }

    /**
     * Write byte array value to stream.
     *
     * @param value byte array to write.
     */
    public void writeBytes(byte[] value) {
        // The caller's array is copied, so later changes to it do not alter the output. A null
        // value throws NullPointerException.
        size += value.length;
        byte[] b = new byte[value.length];
        System.arraycopy(value, 0, b, 0, value.length);
        chunks.addElement(b);
    }

    /**
     * Builds the final byte array with all the arrays written.
     *
     * @return byte[].
     */
    public byte[] build() {
        // build() does not clear chunks, so it can be called again and later writes are appended.
        byte[] reply = new byte[size];
        int index = 0;

        for (Enumeration e = chunks.elements(); e.hasMoreElements(); ) {
            byte[] buff = (byte[]) e.nextElement();
            System.arraycopy(buff, 0, reply, index, buff.length);
            index += buff.length;
        }

        return reply;
    }
}
