/*
 * Reads big-endian, length-prefixed data from a byte array and refuses any length that is negative
 * or exceeds the bytes left. A string list is laid out as a 4-byte count, then for each entry a
 * 4-byte length followed by that many UTF-8 bytes: count 1, length 2, bytes 68 69 decodes to
 * ["hi"].
 */
package app.soap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bounds-checked DataInputStream over a byte array, reading
 * length-prefixed strings and string lists.
 */
public class ProtocolReader extends DataInputStream {
    public ProtocolReader(byte[] byteArray) {
        super(new ByteArrayInputStream(byteArray));
    }

    private final void checkLength(int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid data, had a negative length");
        }
        // available() on the array-backed stream is the exact count of unread bytes, so any read
        // that passes this check is filled in full.
        if (size > available()) {
            throw new IOException("Invalid data, length greater than available data");
        }
    }

    public List<String> readStringList() throws IOException {
        List<String> result = new ArrayList<String>();
        // The count itself is not checked. A negative count yields an empty list, and a count that
        // is too large fails at the first missing entry.
        int length = readInt();
        for (int i = 0; i < length; i++) {
            int strLength = readLength();
            String entry = readString(strLength);
            result.add(entry);
        }
        return result;
    }

    public byte[] readBytes(int length) throws IOException {
        checkLength(length);
        byte[] bytes = new byte[length];
        this.read(bytes);
        return bytes;
    }

    public int readLength() throws IOException {
        checkLength(4);
        int length = this.readInt();
        return length;
    }

    public String readString(int length) throws IOException {
        checkLength(length);
        byte[] bytes = new byte[length];
        this.read(bytes);
        String result = new String(bytes, "UTF-8");
        return result;
    }
}
