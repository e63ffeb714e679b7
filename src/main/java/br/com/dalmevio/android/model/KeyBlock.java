/*
 * Packs a serial number, a public key and a checksum into a versioned byte record and reads them
 * back. serialize writes the version int and the serial as an 8-byte long. It then writes the key
 * and the checksum, each as a 4-byte length plus raw bytes, and always ends with the random tail.
 * deserialize reads the same sequence, and only the no-argument serialize is usable.
 */
package br.com.dalmevio.android.model;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.soap.ProtocolReader;
import org.apache.commons.lang3.ArrayUtils;

public class KeyBlock extends BaseModel {//<editor-fold defaultstate="collapsed" desc="Fields">
    private Long serial;
    private byte[] publicKey;
    private byte[] checksum;//</editor-fold>

    @Override
    public byte[] serialize() throws IOException {
        // The serial is a boxed Long that is unboxed for writeLong, so it must be set before this
        // method runs or the method throws NullPointerException.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(out);

        // Code Version
        output.writeInt(this.getVersionCode());
        // ControlFields
        output.writeLong(this.getSerial());
        // A null key and an empty key both write length 0 and no bytes; a 32-byte key writes 32
        // and then the 32 bytes.
        output.writeInt(ArrayUtils.isEmpty(this.getPublicKey()) ? 0 : this.getPublicKey().length);
        output.write(ArrayUtils.isEmpty(this.getPublicKey()) ? new byte[]{} : this.getPublicKey());
        output.writeInt(ArrayUtils.isEmpty(this.getChecksum()) ? 0 : this.getChecksum().length);
        output.write(ArrayUtils.isEmpty(this.getChecksum()) ? new byte[]{} : this.getChecksum());

        // Write Random Tail
        writeRandomTail(output);

        byte[] result = out.toByteArray();
        // Close Streams
        out.close();
        output.close();
        // Return Data
        return result;
    }

    @Override
    public byte[] serialize(boolean withTail) {
        // Callers cannot choose whether the tail is written for this class, because this form
        // always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void deserialize(byte[] in) throws IOException {
        ProtocolReader input = new ProtocolReader(in);

        // Code Version
        this.setVersionCode(input.readLength());
        this.setSerial(input.readLong());
        this.setPublicKey(input.readBytes(input.readLength()));
        this.setChecksum(input.readBytes(input.readLength()));

        input.close();
    }


    //<editor-fold defaultstate="collapsed" desc="Getters">
    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public Long getSerial() {
        return serial;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Setters">
    public void setChecksum(byte[] checksum) {
        this.checksum = checksum;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
    //</editor-fold>
}
