package br.com.dalmevio.android.model;

import br.com.dalmevio.android.util.KeyUtil;

import java.io.DataOutputStream;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the binary-serializable items. Each subclass writes its fields in a fixed order and must
 * read them back in that same order.
 */
abstract public class AbstractItem {

	private int ID;
	private int fk;
	private int versionCode;

    /*********************************************
     *    C o n s t r u c t o r s
     *********************************************/

	public AbstractItem() {
		super();
        // Defining not initialized values
		this.setID (-1);
		this.setFk (-1);
	}

    /*********************************************
     *    P r o p e r t i e s
     *********************************************/

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getFk() {
		return fk;
	}

	public void setFk(int fk) {
		this.fk = fk;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

    /*********************************************
     *    U t i l   m e t h o d s
     *********************************************/

	protected void writeRandomTail (DataOutputStream dos) throws Exception {
        // Soma um numero randomico (0 a 31) de bytes aleatórios ao final dos dados
        Random genRandom = new Random ();
        // The tail has no length prefix. Readers must stop after the last known field and leave
        // these bytes unread.
        byte[] rndBytes = KeyUtil.generateRandomKey (genRandom.nextInt(32));
        dos.write (rndBytes);
    }

    /**
     * Writes a count, then each string as a byte length followed by its UTF-8 bytes. A null or
     * empty list writes count 0. A null or blank string writes length 0 and no bytes, so
     * whitespace-only text is not kept.
     */
    protected void writeArrayOfString (List<String> list, DataOutputStream dos) throws Exception {
        if ((list == null) || (list.size() == 0)) {
            dos.writeInt(0);
        }
        else {
            dos.writeInt(list.size());
            for (String string : list) {
                dos.writeInt (StringUtils.isBlank(string) ? 0 : string.getBytes("UTF-8").length);
                dos.write (StringUtils.isBlank(string) ? "".getBytes() : string.getBytes("UTF-8"));
            }
        }
    }

    /*********************************************
     *    A b s t r a c t   m e t h o d s
     *********************************************/

    /**
     * Serialize current object
     * @return Bytes array of serialized object
     */
    public abstract byte[] serialize () throws Exception;

    /**
     * Serialize current object
     * @param confirm Boolean flag to add random bytes at the end of serialized data
     * @return Bytes array of serialized object
     */
    public abstract byte[] serialize (boolean confirm) throws Exception;

    /**
     * Deserialize and associate current object
     * @param bytesData bytes array of serialized object
     */
    public abstract void deserialize (byte[] bytesData) throws Exception;
}
