package br.com.dalmevio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.soap.ProtocolReader;
import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.StringUtils;

public class DomainModel extends BaseModel implements Parcelable {
    private transient String name;
    private transient String alphaCode;
    @SerializedName("publicCode")
    private transient String simpleCode;
    private transient int domainId;
    @SerializedName("seed")
    private transient int uniqueCode;
    private transient String formattedText;
    private transient String hexIcon;
    private transient String lastUpdate;
    private transient boolean favorite = false;
    private transient boolean blockedUser = false;


    public String getAlphaCode() {
        return alphaCode;
    }

    public int getDomainId() {
        return domainId;
    }

    public String getFormattedText() {
        return formattedText;
    }

    public String getHexIcon() {
        return hexIcon;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getName() {
        return name;
    }

    public String getSimpleCode() {
        return simpleCode;
    }

    public int getUniqueCode() {
        return uniqueCode;
    }

    public boolean isBlockedUser() {
        return blockedUser;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setAlphaCode(String alphaCode) {
        this.alphaCode = alphaCode;
    }

    public void setBlockedUser(boolean blockedUser) {
        this.blockedUser = blockedUser;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFormattedText(String formattedText) {
        this.formattedText = formattedText;
    }

    public void setHexIcon(String hexIcon) {
        this.hexIcon = hexIcon;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSimpleCode(String simpleCode) {
        this.simpleCode = simpleCode;
    }

    public void setUniqueCode(int uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    @Override
    public byte[] serialize() throws IOException {
        return serialize(true);
    }

    @Override
    public byte[] serialize(boolean writeRandomTail) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(this.getVersionCode());
        dos.writeInt(StringUtils.isEmpty(this.getAlphaCode()) ? 0 : this.getAlphaCode().getBytes("UTF-8").length);
        dos.write(StringUtils.isEmpty(this.getAlphaCode()) ? new byte[0] : this.getAlphaCode().getBytes("UTF-8"));
        dos.writeInt(this.getDomainId());
        dos.writeInt(StringUtils.isEmpty(this.getFormattedText()) ? 0 : this.getFormattedText().getBytes("UTF-8").length);
        dos.write(StringUtils.isEmpty(this.getFormattedText()) ? new byte[0] : this.getFormattedText().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isEmpty(this.getHexIcon()) ? 0 : this.getHexIcon().getBytes("UTF-8").length);
        dos.write(StringUtils.isEmpty(this.getHexIcon()) ? new byte[0] : this.getHexIcon().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isEmpty(this.getLastUpdate()) ? 0 : this.getLastUpdate().getBytes("UTF-8").length);
        dos.write(StringUtils.isEmpty(this.getLastUpdate()) ? new byte[0] : this.getLastUpdate().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isEmpty(this.getName()) ? 0 : this.getName().getBytes("UTF-8").length);
        dos.write(StringUtils.isEmpty(this.getName()) ? new byte[0] : this.getName().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isEmpty(this.getSimpleCode()) ? 0 : this.getSimpleCode().getBytes("UTF-8").length);
        dos.write(StringUtils.isEmpty(this.getSimpleCode()) ? new byte[0] : this.getSimpleCode().getBytes("UTF-8"));
        dos.writeInt(this.getUniqueCode());
        dos.writeBoolean(this.isFavorite());

        if (getVersionCode() >= 34)
            dos.writeBoolean(this.isBlockedUser());

        if (writeRandomTail)
            this.writeRandomTail(dos);

        byte[] returnValue = bos.toByteArray();
        bos.close();
        dos.close();

        return returnValue;
    }

    @Override
    public void deserialize(byte[] serializedData) throws IOException {
        ProtocolReader dis = new ProtocolReader(serializedData);

        setVersionCode(dis.readInt());
        setAlphaCode(dis.readString(dis.readInt()));
        setDomainId(dis.readInt());
        setFormattedText(dis.readString(dis.readInt()));
        setHexIcon(dis.readString(dis.readInt()));
        setLastUpdate(dis.readString(dis.readInt()));
        setName(dis.readString(dis.readInt()));
        setSimpleCode(dis.readString(dis.readInt()));
        setUniqueCode(dis.readInt());
        setFavorite(dis.readBoolean());

        if (getVersionCode() >= 34)
            setBlockedUser(dis.readBoolean());

        dis.close();
    }

    private DomainModel(Parcel in) {
        this.setID(in.readInt());
        this.setFk(in.readInt());
        this.setVersionCode(in.readInt());
        this.setAlphaCode(in.readString());
        this.setDomainId(in.readInt());
        this.setFormattedText(in.readString());
        this.setHexIcon(in.readString());
        this.setLastUpdate(in.readString());
        this.setName(in.readString());
        this.setSimpleCode(in.readString());
        this.setUniqueCode(in.readInt());
        this.setFavorite(in.readInt() == 1);
        this.setBlockedUser(in.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getID());
        dest.writeInt(this.getFk());
        dest.writeInt(this.getVersionCode());
        dest.writeString(this.getAlphaCode());
        dest.writeInt(this.getDomainId());
        dest.writeString(this.getFormattedText());
        dest.writeString(this.getHexIcon());
        dest.writeString(this.getLastUpdate());
        dest.writeString(this.getName());
        dest.writeString(this.getSimpleCode());
        dest.writeInt(this.getUniqueCode());
        dest.writeInt(this.isFavorite() ? 1 : 0);
        dest.writeInt(this.isBlockedUser() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DomainModel() {
        super();
    }

    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel in) {
            return new DomainModel(in);
        }

        @Override
        public DomainModel[] newArray(int size) {
            return new DomainModel[size];
        }
    };
}
