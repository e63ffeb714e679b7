package br.com.dalmevio.android.model;

import br.com.dalmevio.android.util.ByteArrayReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds one key, written as a length-prefixed byte array followed by the random tail. Its binary
 * form has no version code.
 */
public class BlackItem extends AbstractItem {

    /*********************************************
     *    M e m b e r   f i e l d s
     *********************************************/

	private byte[] longKey;

    /*********************************************
     *    P r o p e r t i e s
     *********************************************/

	public byte[] getLongKey() {
		return longKey;
	}

	public void setLongKey(byte[] longKey) {
		this.longKey = longKey;
	}

    /*********************************************
     *    O v e r r i d e   m e t h o d s
     *********************************************/

    @Override
	public byte[] serialize () throws Exception {

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bao);

		// A null or empty key is written as length 0.
		dos.writeInt (ArrayUtils.isEmpty(getLongKey()) ? 0 : getLongKey().length);
		dos.write (ArrayUtils.isEmpty(getLongKey()) ? new byte[0] : getLongKey());

        // Random suffix
        writeRandomTail (dos);

		byte[] result = bao.toByteArray();

		bao.close();
		dos.close();

		return result;
	}

    @Override
    public byte[] serialize(boolean confirm) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
	public void deserialize(byte[] bytesData) throws Exception {

        // Reads only the length and the key; the random tail after them is left unread.
        ByteArrayReader bar = new ByteArrayReader (bytesData);

        // LongKey
        this.setLongKey (bar.readBytes(bar.readInteger()));

        // End of reading
        bar.close();
    }
}
