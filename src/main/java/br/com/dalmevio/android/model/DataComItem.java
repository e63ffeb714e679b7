/*
 * Carries one indexed record made of a type string, six text slots and a long value, and moves it
 * through an Android Parcel or a length-prefixed byte record. getCampo and setCampo give numbered
 * access to the same six slots that the named accessors expose. writeToParcel and the Parcel
 * constructor share one field order, as do serialize and deserialize. The byte format has no
 * version branches, and serialize(true) requests a random tail that deserialize leaves unread.
 */
package br.com.dalmevio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.dalmevio.android.util.ByteArrayReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.commons.lang3.StringUtils;

public class DataComItem extends AbstractItem implements Parcelable {

	private int indice;
	private String tipo;
	private String campo1;
	private String campo2;
	private String campo3;
	private String campo4;
	private String campo5;
	private String campo6;
	private long lgrandomdata;


	public int getIndice() {
		return indice;
	}

	public void setIndice(int indice) {
		this.indice = indice;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	/**
	 * Positions 1 to 6 map to campo1 through campo6; any other index, such as 0 or 7, returns null
	 * instead of throwing.
	 */
	public String getCampo(int i) {
		if (i == 1) {
			return campo1;
		} else if (i == 2) {
			return campo2;
		} else if (i == 3) {
			return campo3;
		} else if (i == 4) {
			return campo4;
		} else if (i == 5) {
			return campo5;
		} else if (i == 6) {
			return campo6;
		} else {
			return null;
		}
	}

	/**
	 * Mirrors getCampo, but an index outside 1 to 6 changes nothing and gives no sign that nothing
	 * changed; for example, setCampo with index 7 leaves all six slots as they were.
	 */
	public void setCampo(String valor, int i) {
		if (i == 1) {
			campo1 = valor;
		}
		if (i == 2) {
			campo2 = valor;
		}
		if (i == 3) {
			campo3 = valor;
		}
		if (i == 4) {
			campo4 = valor;
		}
		if (i == 5) {
			campo5 = valor;
		}
		if (i == 6) {
			campo6 = valor;
		}
	}

	public String getCampo1() {
		return campo1;
	}

	public void setCampo1(String campo1) {
		this.campo1 = campo1;
	}

	public String getCampo2() {
		return campo2;
	}

	public void setCampo2(String campo2) {
		this.campo2 = campo2;
	}

	public String getCampo3() {
		return campo3;
	}

	public void setCampo3(String campo3) {
		this.campo3 = campo3;
	}

	public String getCampo4() {
		return campo4;
	}

	public void setCampo4(String campo4) {
		this.campo4 = campo4;
	}

	public String getCampo5() {
		return campo5;
	}

	public void setCampo5(String campo5) {
		this.campo5 = campo5;
	}

	public String getCampo6() {
		return campo6;
	}

	public void setCampo6(String campo6) {
		this.campo6 = campo6;
	}

	public long getLgrandomdata() {
		return lgrandomdata;
	}

	public void setLgrandomdata(long lgrandomdata) {
		this.lgrandomdata = lgrandomdata;
	}

    /*********************************************
	 *    C o n s t r u c t o r s
	 *********************************************/

	public DataComItem() {
		super();
	}

    /**
     * Reads in the exact order writeToParcel writes, ending with the long; adding a field means
     * changing both methods at the same position.
     */
    private DataComItem (Parcel parcel) {
        super();

        setID (parcel.readInt());
        setFk (parcel.readInt());
        setVersionCode (parcel.readInt());
        setIndice (parcel.readInt());
        setTipo (parcel.readString());
        setCampo1 (parcel.readString());
        setCampo2 (parcel.readString());
        setCampo3 (parcel.readString());
        setCampo4 (parcel.readString());
        setCampo5 (parcel.readString());
        setCampo6 (parcel.readString());
        setLgrandomdata (parcel.readLong());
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
        dest.writeInt (getIndice());
        dest.writeString (getTipo());
        dest.writeString (getCampo1());
        dest.writeString(getCampo2());
        dest.writeString(getCampo3());
        dest.writeString(getCampo4());
        dest.writeString(getCampo5());
        dest.writeString(getCampo6());
        dest.writeLong (getLgrandomdata());
    }

    /**
     * Android finds this static field by name to rebuild a DataComItem from a Parcel; it is typed
     * to AbstractItem, but both methods produce DataComItem objects.
     */
    public static final Parcelable.Creator<AbstractItem> CREATOR
            = new Parcelable.Creator<AbstractItem>() {
        @Override
        public AbstractItem createFromParcel (Parcel in) {
            return new DataComItem(in);
        }

        @Override
        public DataComItem[] newArray (int size) {
            return new DataComItem[size];
        }
    };

    /*********************************************
     *    O v e r r i d e   m e t h o d s
     *********************************************/

	@Override
	public byte[] serialize () throws Exception {
        // Requests the random tail; serialize(false) gives bytes that depend only on the field
        // values.
        return serialize(true);
    }

    @Override
	public byte[] serialize (boolean confirm) throws Exception {

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bao);
		// Layout: version code, indice, then seven length-prefixed UTF-8 strings and an eight-byte
		// long. Example: tipo A with all six slots blank takes 4+4+5+24+8, or 45 bytes, before any
		// tail.
		dos.writeInt(getVersionCode());
		dos.writeInt(getIndice());
		// A null, empty or whitespace-only string is written as length 0 with no bytes, so only
		// its blankness survives a round trip.
		dos.writeInt (StringUtils.isBlank(getTipo()) ? 0 : getTipo().getBytes("UTF-8").length);
		dos.write (StringUtils.isBlank(getTipo()) ? new byte[0] : getTipo().getBytes("UTF-8"));
        dos.writeInt (StringUtils.isBlank(getCampo1()) ? 0 : getCampo1().getBytes("UTF-8").length);
        dos.write (StringUtils.isBlank(getCampo1()) ? new byte[0] : getCampo1().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isBlank(getCampo2()) ? 0 : getCampo2().getBytes("UTF-8").length);
        dos.write(StringUtils.isBlank(getCampo2()) ? new byte[0] : getCampo2().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isBlank(getCampo3()) ? 0 : getCampo3().getBytes("UTF-8").length);
        dos.write(StringUtils.isBlank(getCampo3()) ? new byte[0] : getCampo3().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isBlank(getCampo4()) ? 0 : getCampo4().getBytes("UTF-8").length);
        dos.write(StringUtils.isBlank(getCampo4()) ? new byte[0] : getCampo4().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isBlank(getCampo5()) ? 0 : getCampo5().getBytes("UTF-8").length);
        dos.write(StringUtils.isBlank(getCampo5()) ? new byte[0] : getCampo5().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isBlank(getCampo6()) ? 0 : getCampo6().getBytes("UTF-8").length);
        dos.write(StringUtils.isBlank(getCampo6()) ? new byte[0] : getCampo6().getBytes("UTF-8"));
		// DataOutputStream writes the long as eight bytes, high byte first.
		dos.writeLong (getLgrandomdata());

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
	public void deserialize(byte[] bytesData) throws Exception {

        ByteArrayReader bar = new ByteArrayReader (bytesData);

		// Unlike the other records, every field is read whatever the version code is, so the
		// layout is the same for all versions.
		this.setVersionCode (bar.readInteger());
		this.setIndice (bar.readInteger());
        this.setTipo (bar.readString (bar.readInteger()));
        this.setCampo1 (bar.readString (bar.readInteger()));
        this.setCampo2 (bar.readString (bar.readInteger()));
        this.setCampo3 (bar.readString (bar.readInteger()));
        this.setCampo4 (bar.readString (bar.readInteger()));
        this.setCampo5 (bar.readString (bar.readInteger()));
        this.setCampo6 (bar.readString (bar.readInteger()));
		// Reading stops after the long, so any random tail after it is never touched.
		this.setLgrandomdata (bar.readLong());

        // End of reading
        bar.close();
	}
}
