/*
 * Holds a session record and turns part of it into a versioned byte form and back. serialize
 * writes the version, name, mode, timestamp, digest, signature, expiry, token, the key block's
 * serial, the active flag and the tags. From version 34 on it adds an extended flag, and it always
 * ends with the random tail. deserialize reads the same fields in that order. The header,
 * certificate, comment and both item lists are kept only in memory and are not part of the byte
 * form.
 */
package br.com.dalmevio.android.model;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.soap.ProtocolReader;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SessionMessage extends BaseModel {//<editor-fold defaultstate="collapsed" desc="Fields">
    private String name;
    private short mode;
    private long timestamp;
    private byte[] digest;
    private byte[] signature;
    private long expiry;
    private byte[] token;
    private CodePair header;
    /**
     * Both item lists start empty rather than null, while tags stays null until it is set or
     * deserialized.
     */
    private List<DomainModel> items = new ArrayList<>();
    private List<DomainModel> extraItems = new ArrayList<>();
    private List<String> tags;
    private DataModel certificate;
    // Only the serial is kept for the key block
    private KeyBlock keyBlock;
    private boolean extended;
    private boolean active;
    private String comment;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Getters">
    public String getName() {
        return name;
    }

    public short getMode() {
        return mode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getDigest() {
        return digest;
    }

    public byte[] getSignature() {
        return signature;
    }

    public long getExpiry() {
        return expiry;
    }

    public byte[] getToken() {
        return token;
    }

    public List<DomainModel> getItems() {
        return items;
    }

    public List<DomainModel> getExtraItems() {
        return extraItems;
    }

    public CodePair getHeader() {
        return header;
    }

    public KeyBlock getKeyBlock() {
        return keyBlock;
    }

    public DataModel getCertificate() {
        return certificate;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getComment() {
        return comment;
    }

    public boolean isExtended() {
        return extended;
    }

    public boolean isActive() {
        return active;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Setters">
    public void setHeader(CodePair header) {
        this.header = header;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setKeyBlock(KeyBlock keyBlock) {
        this.keyBlock = keyBlock;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public void setCertificate(DataModel certificate) {
        this.certificate = certificate;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public void setItems(List<DomainModel> items) {
        this.items = items;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public void setExtraItems(List<DomainModel> extraItems) {
        this.extraItems = extraItems;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    //</editor-fold>

    @Override
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(out);

        // Code Version
        output.writeInt(this.getVersionCode());
        // Serialize Fields
        output.writeInt(StringUtils.isEmpty(this.getName()) ? 0 : this.getName().getBytes("UTF-8").length);
        // The name uses the same length-then-UTF-8-bytes layout as other text; the empty branch
        // writes no bytes whatever the charset.
        output.write(StringUtils.isEmpty(this.getName()) ? "".getBytes() : this.getName().getBytes("UTF-8"));
        // Serialize Properties
        output.writeShort(this.getMode());
        // Serialize Timestamp
        output.writeLong(this.getTimestamp());
        // Digest, signature and token each write a 4-byte length and then their raw bytes. Null
        // and empty arrays both write length 0, so a 20-byte digest adds 24 bytes.
        output.writeInt(ArrayUtils.isEmpty(this.getDigest()) ? 0 : this.getDigest().length);
        output.write(ArrayUtils.isEmpty(this.getDigest()) ? new byte[]{} : this.getDigest());
        output.writeInt(ArrayUtils.isEmpty(this.getSignature()) ? 0 : this.getSignature().length);
        output.write(ArrayUtils.isEmpty(this.getSignature()) ? new byte[]{} : this.getSignature());
        // Serialize Expiry
        output.writeLong(this.getExpiry());
        output.writeInt(ArrayUtils.isEmpty(this.getToken()) ? 0 : this.getToken().length);
        output.write(ArrayUtils.isEmpty(this.getToken()) ? new byte[]{} : this.getToken());
        // Requires a non-null key block whose serial is set, or this line throws
        // NullPointerException. The key block's public key and checksum are not written.
        output.writeLong(this.getKeyBlock().getSerial());
        output.writeBoolean(this.isActive());
        writeArrayOfString(this.getTags(), output);
        // Add Ext Serialization
        if (this.getVersionCode() >= 34) output.writeBoolean(this.isExtended());
        // Write Random Tail
        writeRandomTail(output);

        byte[] result = out.toByteArray();
        // Close Streams
        out.close();
        output.close();
        // Return result
        return result;
    }

    @Override
    public byte[] serialize(boolean withTail) {
        // Only the no-argument serialize works for this class, and it always writes the tail.
        throw new UnsupportedOperationException();
    }

    @Override
    public void deserialize(byte[] in) throws IOException {
        ProtocolReader input = new ProtocolReader(in);

        // Code Version
        this.setVersionCode(input.readLength());
        this.setName(input.readString(input.readLength()));
        // Mode is a 2-byte short, matching writeShort in serialize.
        this.setMode(input.readShort());
        // Parse Timestamp
        this.setTimestamp(input.readLong());
        this.setDigest(input.readBytes(input.readLength()));
        this.setSignature(input.readBytes(input.readLength()));
        this.setExpiry(input.readLong());
        this.setToken(input.readBytes(input.readLength()));
        // Compute KeyBlock Only with Serial
        KeyBlock keyPair = new KeyBlock();
        // A fresh KeyBlock is built that holds only the serial read here, so any key or checksum
        // from a key block this object held before is dropped.
        keyPair.setSerial(input.readLong());
        this.setKeyBlock(keyPair);
        // Active is a single boolean byte that follows the serial.
        this.setActive(input.readBoolean());
        // Add Tags
        this.setTags(input.readStringList());
        // Add Extended
        if (this.getVersionCode() >= 34) this.setExtended(input.readBoolean());
        else this.setExtended(true);

        // Below version 34 the branch above sets extended to true, because no flag was stored. For
        // example, a version-33 record always reads back as extended, even if it was false when
        // written. The random tail is not read.
        input.close();
    }
}
