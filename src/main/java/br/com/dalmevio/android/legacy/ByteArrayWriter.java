package br.com.dalmevio.android.legacy;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class to write Bytes in an ByteArray.
 */
public class ByteArrayWriter {
    private Vector data = new Vector();
    private int totalSize = 0;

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
        totalSize++;
        byte[] b = {value};
        data.addElement(b);
    }

    /**
     * Write bool value to stream.
     *
     * @param value boolean to write.
     */
    public void writeBoolean(boolean value) {
        totalSize++;
        byte[] b = {(value) ? (byte) 1 : 0};
        data.addElement(b);
    }

    /**
     * Write short value to stream.
     *
     * @param value short to write.
     */
    public void writeShort(short value) {
        totalSize += 2;
        byte[] b = new byte[2];
        ByteUtils.setShortValue(b, 0, value);
        data.addElement(b);
    }

    /**
     * Write int32 value to stream.
     *
     * @param value int32 to write.
     */
    public void writeInteger(int value) {
        totalSize += 4;
        byte[] b = new byte[4];
        ByteUtils.setIntValue(b, 0, value);
        data.addElement(b);
    }

    /**
     * Write long64 to stream.
     *
     * @param value long64 to write.
     */
    public void writeLong(long value) {
        totalSize += 8;
        byte[] b = new byte[8];
        ByteUtils.setLongValue(b, 0, value);
        data.addElement(b);
    }

    /**
     * Write byte array value to stream.
     *
     * @param value byte array to write.
     */
    public void writeBytes(byte[] value) {
        totalSize += value.length;
        byte[] b = new byte[value.length];
        System.arraycopy(value, 0, b, 0, value.length);
        data.addElement(b);
    }

    /**
     * Builds the final byte array with all the arrays written.
     *
     * @return byte[].
     */
    public byte[] build() {
        byte[] reply = new byte[totalSize];
        int index = 0;

        for (Enumeration e = data.elements(); e.hasMoreElements(); ) {
            byte[] buff = (byte[]) e.nextElement();
            System.arraycopy(buff, 0, reply, index, buff.length);
            index += buff.length;
        }

        return reply;
    }
}
