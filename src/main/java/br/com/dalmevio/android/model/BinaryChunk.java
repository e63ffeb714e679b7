/*
 * Holds one piece of binary data with its length and sequence number. A new chunk starts with both
 * counters at -1 and with no payload until the setters fill them in.
 */
package br.com.dalmevio.android.model;

public class BinaryChunk {//<editor-fold defaultstate="collapsed" desc="Control Fields">
    private byte[] payload;
    private int length;
    private int sequence;//</editor-fold>

    public BinaryChunk() {
        this.setSequence(-1);
        this.setLength(-1);
    }

    public int getLength() {
        return length;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }
}
