/*
 * Represents a company entry that moves three ways: through an Android Parcel between components,
 * through JSON by Gson field names, and as a length-prefixed byte record built by serialize and
 * read back by deserialize. The Parcel constructor must read fields in the order writeToParcel
 * writes them, and deserialize must mirror serialize in the same way. The byte format includes the
 * blocked-user flag only from version code 34 on, and the no-argument serialize requests a random
 * tail that deserialize never reads.
 */
package br.com.dalmevio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.dalmevio.android.util.ByteArrayReader;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class CompanyItem extends DomainModel implements Parcelable {

    /*********************************************
	 *    M e m b e r   f i e l d s
	 *********************************************/

	private String alphaCode;
	private int domainId;
	private String formattedText;
	private String hexIcon;
	private String lastUpdate;
	private String name;
    /**
     * Gson maps this field to the JSON key publicCode instead of its Java name, as it maps
     * uniqueCode to seed below.
     */
    @SerializedName("publicCode")
	private String simpleCode;
	@SerializedName("seed")
	private int uniqueCode;
	/**
	 * Both flags start false; deserialize leaves blockedUser untouched below version code 34, so
	 * an object reused for several reads keeps its earlier value.
	 */
	private boolean favorite = false;
    private boolean blockedUser = false;

    /*********************************************
     *    C o n s t r u c t o r s
     *********************************************/

	public CompanyItem() {
		super();
	}

    /**
     * Reads values in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so moving or adding a field on one side shifts every later value. Booleans travel as
     * ints, where 1 means true.
     */
    private CompanyItem (Parcel parcel) {
        super();

        setID (parcel.readInt());
        setFk (parcel.readInt());
        setVersionCode (parcel.readInt());
        setAlphaCode(parcel.readString());
        setDomainId (parcel.readInt());
        setFormattedText (parcel.readString());
        setHexIcon (parcel.readString());
        setLastUpdate (parcel.readString());
        setName (parcel.readString());
        setSimpleCode (parcel.readString());
        setUniqueCode (parcel.readInt());
        setFavorite (parcel.readInt() == 1);
        setBlockedUser (parcel.readInt() == 1);
    }

    /*********************************************
     *    P r o p e r t i e s
     *********************************************/

	public String getAlphaCode() {
		return alphaCode;
	}

	public void setAlphaCode(String alphaCode) {
		this.alphaCode = alphaCode;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getFormattedText() {
		return formattedText;
	}

	public void setFormattedText(String formattedText) {
		this.formattedText = formattedText;
	}

	public String getHexIcon() {
		return hexIcon;
	}

	public void setHexIcon(String hexIcon) {
		this.hexIcon = hexIcon;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSimpleCode() {
		return simpleCode;
	}

	public void setSimpleCode(String simpleCode) {
		this.simpleCode = simpleCode;
	}

	public int getUniqueCode() {
		return uniqueCode;
	}

	public void setUniqueCode(int uniqueCode) {
		this.uniqueCode = uniqueCode;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isFavorite() {
		return this.favorite;
	}

    public void setBlockedUser(boolean blockedUser) {
        this.blockedUser = blockedUser;
    }

    public boolean isBlockedUser() {
        return this.blockedUser;
    }

    /*********************************************
     *    O v e r r i d e   m e t h o d s
     *********************************************/

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeInt (getID());
        dest.writeInt (getFk());
        dest.writeInt (getVersionCode());
        dest.writeString (getAlphaCode());
        dest.writeInt (getDomainId());
        dest.writeString(getFormattedText());
        dest.writeString(getHexIcon());
        dest.writeString(getLastUpdate());
        dest.writeString(getName());
        dest.writeString(getSimpleCode());
        dest.writeInt (getUniqueCode());
        dest.writeInt (isFavorite() ? 1 : 0);
        dest.writeInt (isBlockedUser() ? 1 : 0);
    }

    /**
     * Android finds this static field by name when rebuilding objects from a Parcel; it is typed
     * to AbstractItem, yet both methods produce CompanyItem objects.
     */
    public static final Parcelable.Creator<AbstractItem> CREATOR
            = new Parcelable.Creator<AbstractItem>() {
        @Override
        public AbstractItem createFromParcel (Parcel in) {
            return new CompanyItem(in);
        }

        @Override
        public CompanyItem[] newArray (int size) {
            return new CompanyItem[size];
        }
    };

    /*********************************************
     *    O v e r r i d e   m e t h o d s
     *********************************************/

	@Override
	public byte[] serialize () throws IOException {
        // Requests the random tail; pass false instead to get bytes that depend only on the field
        // values.
        return serialize(true);
    }

    /**
     * Can declare only IOException because getBytes with a charset name throws
     * UnsupportedEncodingException, an IOException subtype.
     */
    @Override
	public byte[] serialize (boolean confirm) throws IOException {

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bao);

		dos.writeInt(getVersionCode());
		// Each string goes out as a four-byte UTF-8 byte count followed by those bytes, and a
		// null, empty or whitespace-only string as count 0 with no bytes. Example: the name Açaí
		// gives count 6, since ç and í take two bytes each.
		dos.writeInt (StringUtils.isBlank(getAlphaCode()) ? 0 : getAlphaCode().getBytes("UTF-8").length);
		dos.write (StringUtils.isBlank(getAlphaCode()) ? new byte[0] : getAlphaCode().getBytes("UTF-8"));
        dos.writeInt (getDomainId());
        dos.writeInt (StringUtils.isBlank(getFormattedText()) ? 0 : getFormattedText().getBytes("UTF-8").length);
        dos.write (StringUtils.isBlank(getFormattedText()) ? new byte[0] : getFormattedText().getBytes("UTF-8"));
        dos.writeInt (StringUtils.isBlank(getHexIcon()) ? 0 : getHexIcon().getBytes("UTF-8").length);
        dos.write (StringUtils.isBlank(getHexIcon()) ? new byte[0] : getHexIcon().getBytes("UTF-8"));
        dos.writeInt (StringUtils.isBlank(getLastUpdate()) ? 0 : getLastUpdate().getBytes("UTF-8").length);
        dos.write (StringUtils.isBlank(getLastUpdate()) ? new byte[0] : getLastUpdate().getBytes("UTF-8"));
        dos.writeInt (StringUtils.isBlank(getName()) ? 0 : getName().getBytes("UTF-8").length);
        dos.write (StringUtils.isBlank(getName()) ? new byte[0] : getName().getBytes("UTF-8"));
        dos.writeInt (StringUtils.isBlank(getSimpleCode()) ? 0 : getSimpleCode().getBytes("UTF-8").length);
        dos.write (StringUtils.isBlank(getSimpleCode()) ? new byte[0] : getSimpleCode().getBytes("UTF-8"));
        dos.writeInt(getUniqueCode());
        // writeBoolean emits a single byte, 1 for true and 0 for false.
        dos.writeBoolean (isFavorite());
        // Version 34 : adding blocked user flag
        if (this.getVersionCode() >= 34) {
            // Gated on the object's own version code so that the layout matches what deserialize
            // expects; at version code 33 the favorite byte is the last field before the tail.
            dos.writeBoolean (isBlockedUser());
        }

        // Decide if or not will write random tail
        if (confirm) {
            // Random suffix
            writeRandomTail(dos);
        }

        byte[] ret = bao.toByteArray();

		bao.close();
		dos.close();

		return ret;
	}

    @Override
	public void deserialize(byte[] bytesData) throws IOException {

        ByteArrayReader bar = new ByteArrayReader (bytesData);

        // The version code must be read first, because it decides whether a blocked-user byte
        // follows the favorite flag.
        this.setVersionCode (bar.readInteger());
        this.setAlphaCode (bar.readString(bar.readInteger()));
        this.setDomainId (bar.readInteger());
        this.setFormattedText (bar.readString(bar.readInteger()));
        this.setHexIcon (bar.readString(bar.readInteger()));
        this.setLastUpdate (bar.readString(bar.readInteger()));
        this.setName (bar.readString(bar.readInteger()));
        this.setSimpleCode (bar.readString(bar.readInteger()));
        this.setUniqueCode(bar.readInteger());
        this.setFavorite (bar.readBoolean());
        // Version 34 : adding blocked user flag
        if (this.getVersionCode() >= 34) {
            // Below version 34 nothing is read here, and any further bytes, such as the random
            // tail, stay unread.
            this.setBlockedUser (bar.readBoolean());
        }

        // End of reading
        bar.close();
	}
}
