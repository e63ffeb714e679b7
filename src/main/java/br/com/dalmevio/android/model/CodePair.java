/*
 * Carries up to three text codes and turns them into a versioned byte record and back. serialize
 * writes the version int, then each code as a 4-byte byte length followed by its UTF-8 bytes. The
 * second and third codes appear only when the version is 25 or more. deserialize reads the same
 * fields in the same order, so the two methods must change together.
 */
package br.com.dalmevio.android.model;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.soap.ProtocolReader;
import org.apache.commons.lang3.StringUtils;

public class CodePair extends BaseModel{//<editor-fold defaultstate="collapsed" desc="Fields">
    private String primaryCode;
    private String secondaryCode;
    private String tertiaryCode;//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Getters">
    public String getTertiaryCode() {
        return tertiaryCode;
    }

    public String getPrimaryCode() {
        return primaryCode;
    }

    public String getSecondaryCode() {
        return secondaryCode;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Setters">
    public void setTertiaryCode(String tertiaryCode) {
        this.tertiaryCode = tertiaryCode;
    }

    public void setPrimaryCode(String primaryCode) {
        this.primaryCode = primaryCode;
    }

    public void setSecondaryCode(String secondaryCode) {
        this.secondaryCode = secondaryCode;
    }

    //</editor-fold>

    @Override
    public byte[] serialize() throws IOException {
        // The no-argument form always appends the random tail by delegating with true.
        return this.serialize(true);
    }

    @Override
    public void deserialize(byte[] in) throws IOException {
        ProtocolReader input = new ProtocolReader(in);

        // Code Version
        this.setVersionCode(input.readLength());
        // Mandatory Fields
        this.setPrimaryCode(input.readString(input.readLength()));

        // Add V25 Fields
        if (this.getVersionCode() >= 25) {
            // For versions below 25 these two fields are not read, and they keep whatever values
            // the object already held.
            this.setSecondaryCode(input.readString(input.readLength()));
            this.setTertiaryCode(input.readString(input.readLength()));
        }

        input.close();
    }

    @Override
    public byte[] serialize(boolean withTail) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(out);

        // Code Version
        output.writeInt(this.getVersionCode());
        // Mandatory Fields
        output.writeInt(StringUtils.isEmpty(this.getPrimaryCode()) ? 0 : this.getPrimaryCode().getBytes("UTF-8").length);
        // Null and empty codes both produce a zero length and no bytes, so the two cases look the
        // same on the wire. The length counts UTF-8 bytes, not characters, so "é" writes a length
        // of 2.
        output.write(StringUtils.isEmpty(this.getPrimaryCode()) ? "".getBytes("UTF-8") : this.getPrimaryCode().getBytes("UTF-8"));

        // Add V25 Fields
        if (this.getVersionCode() >= 25) {
            // Same length-then-bytes layout as the primary code; for example, a secondary code
            // "AB" becomes the int 2 followed by two bytes.
            output.writeInt(StringUtils.isEmpty(this.getSecondaryCode()) ? 0 : this.getSecondaryCode().getBytes("UTF-8").length);
            output.write(StringUtils.isEmpty(this.getSecondaryCode()) ? "".getBytes("UTF-8") : this.getSecondaryCode().getBytes("UTF-8"));

            output.writeInt(StringUtils.isEmpty(this.getTertiaryCode()) ? 0 : this.getTertiaryCode().getBytes("UTF-8").length);
            output.write(StringUtils.isEmpty(this.getTertiaryCode()) ? "".getBytes("UTF-8") : this.getTertiaryCode().getBytes("UTF-8"));
        }

        // Write Random Tail
        if (withTail) writeRandomTail(output);

        // The array is taken before the streams are closed. DataOutputStream does not buffer, so
        // every written byte is already in the ByteArrayOutputStream.
        byte[] result = out.toByteArray();
        // Close Streams
        out.close();
        output.close();
        // Return Data
        return result;
    }
}
