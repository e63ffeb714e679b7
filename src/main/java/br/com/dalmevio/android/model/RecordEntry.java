/*
 * Holds one typed record of seven text fields and a timestamp, and moves it two ways: as a
 * versioned byte record through serialize and deserialize, and between Android components through
 * Parcelable. The byte form writes the version, the type, each text field as a 4-byte UTF-8 byte
 * length plus its bytes, and the 8-byte timestamp, optionally followed by the random tail. The
 * parcel form also carries the ID and Fk values from the base class, which the byte form leaves
 * out. Each writer and its reader must keep the same field order.
 */
package br.com.dalmevio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.soap.ProtocolReader;
import org.apache.commons.lang3.StringUtils;

public class RecordEntry extends BaseModel implements Parcelable{//<editor-fold defaultstate="collapsed" desc="Fields">
    private int type;
    private String title;
    private String code;
    private String description;
    private String owner;
    private String region;
    private String zone;
    private String reference;
    private long timestamp;//</editor-fold>

    public RecordEntry() {
    }

    public int getType() {
        return type;
    }

    public String getOwner() {
        return owner;
    }

    public String getCode() {
        return code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getReference() {
        return reference;
    }

    public String getZone() {
        return zone;
    }

    public String getRegion() {
        return region;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public byte[] serialize() throws IOException {
        // Always includes the random tail by passing true.
        return serialize(true);
    }

    @Override
    public void deserialize(byte[] in) throws IOException {
        ProtocolReader input = new ProtocolReader(in);

        // Control Fields
        this.setVersionCode(input.readLength());
        // The type is read with the same length reader used for the version, which matches the
        // plain int the serializer writes for it.
        this.setType(input.readLength());
        // Text fields come back in the order title, code, description, owner, region, zone,
        // reference. deserialize never reads the random tail, so it stops after the timestamp.
        this.setTitle(input.readString(input.readLength()));
        this.setCode(input.readString(input.readLength()));
        this.setDescription(input.readString(input.readLength()));
        this.setOwner(input.readString(input.readLength()));
        this.setRegion(input.readString(input.readLength()));
        this.setZone(input.readString(input.readLength()));
        this.setReference(input.readString(input.readLength()));
        // Timestamp
        this.setTimestamp(input.readLong());

        input.close();
    }

    //<editor-fold defaultstate="collapsed" desc="Parcelable">
    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        // Android looks up this field by the name CREATOR to rebuild instances from a parcel; it
        // hands them back as BaseModel through the private Parcel constructor.
        @Override
        public BaseModel createFromParcel(Parcel in) {
            return new RecordEntry(in);
        }

        @Override
        public RecordEntry[] newArray(int size) {
            // Returns a typed array of nulls of the requested size, as Parcelable requires.
            return new RecordEntry[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the private constructor below exactly, because a parcel is
        // read by position: ID, Fk, version, type, seven strings, then timestamp.
        dest.writeInt(this.getID());
        dest.writeInt(this.getFk());
        // Code Version
        dest.writeInt(this.getVersionCode());
        // Control Fields
        dest.writeInt(this.getType());
        dest.writeString(this.getTitle());
        dest.writeString(this.getCode());
        dest.writeString(this.getDescription());
        dest.writeString(this.getOwner());
        dest.writeString(this.getRegion());
        dest.writeString(this.getZone());
        dest.writeString(this.getReference());
        // Timestamp
        dest.writeLong(this.getTimestamp());
    }

    private RecordEntry(Parcel in) {
        // Reads fields in the exact order writeToParcel wrote them; swapping any two reads would
        // shift every later value.
        this.setID(in.readInt());
        this.setFk(in.readInt());
        // Code Version
        this.setVersionCode(in.readInt());
        // Control Fields
        this.setType(in.readInt());
        this.setTitle(in.readString());
        this.setCode(in.readString());
        this.setDescription(in.readString());
        this.setOwner(in.readString());
        this.setRegion(in.readString());
        this.setZone(in.readString());
        this.setReference(in.readString());
        // Timestamp
        this.setTimestamp(in.readLong());
    }
    //</editor-fold>

    @Override
    public byte[] serialize(boolean withTail) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(out);

        // Code Version
        output.writeInt(this.getVersionCode());
        // Control fields
        output.writeInt(this.getType());
        // Null and empty texts both become length 0 with no bytes. For example, the title "Hi"
        // writes the int 2 and then two bytes, adding six bytes to the record.
        output.writeInt(StringUtils.isEmpty(this.getTitle()) ? 0 : this.getTitle().getBytes("UTF-8").length);
        output.write(StringUtils.isEmpty(this.getTitle()) ? new byte[]{} : this.getTitle().getBytes("UTF-8"));
        output.writeInt(StringUtils.isEmpty(this.getCode()) ? 0 : this.getCode().getBytes("UTF-8").length);
        output.write(StringUtils.isEmpty(this.getCode()) ? new byte[]{} : this.getCode().getBytes("UTF-8"));
        output.writeInt(StringUtils.isEmpty(this.getDescription()) ? 0 : this.getDescription().getBytes("UTF-8").length);
        output.write(StringUtils.isEmpty(this.getDescription()) ? new byte[]{} : this.getDescription().getBytes("UTF-8"));
        output.writeInt(StringUtils.isEmpty(this.getOwner()) ? 0 : this.getOwner().getBytes("UTF-8").length);
        output.write(StringUtils.isEmpty(this.getOwner()) ? new byte[]{} : this.getOwner().getBytes("UTF-8"));
        output.writeInt(StringUtils.isEmpty(this.getRegion()) ? 0 : this.getRegion().getBytes("UTF-8").length);
        output.write(StringUtils.isEmpty(this.getRegion()) ? new byte[]{} : this.getRegion().getBytes("UTF-8"));
        output.writeInt(StringUtils.isEmpty(this.getZone()) ? 0 : this.getZone().getBytes("UTF-8").length);
        output.write(StringUtils.isEmpty(this.getZone()) ? new byte[]{} : this.getZone().getBytes("UTF-8"));
        output.writeInt(StringUtils.isEmpty(this.getReference()) ? 0 : this.getReference().getBytes("UTF-8").length);
        output.write(StringUtils.isEmpty(this.getReference()) ? new byte[]{} : this.getReference().getBytes("UTF-8"));
        // Timestamp
        output.writeLong(this.getTimestamp());
        // Write Random Tail
        if (withTail) writeRandomTail(output);

        // Taken before closing; DataOutputStream does not buffer, so every written byte is already
        // in the array.
        byte[] result = out.toByteArray();
        // Close Streams
        out.close();
        output.close();
        // Return Data
        return result;
    }

    /**
     * Maps 1 to 6 onto code, description, owner, region, zone and reference. Title and type have
     * no index, and 0, negatives or anything above 6 return null.
     */
    public String getFieldByIndex(int index) {
        switch (index) {
            case 1: {
                return code;
            }
            case 2: {
                return description;
            }
            case 3: {
                return owner;
            }
            case 4: {
                return region;
            }
            case 5: {
                return zone;
            }
            case 6: {
                return reference;
            }
            default: return null;
        }
    }
}
