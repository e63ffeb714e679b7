/*
 * Holds the application settings record and turns it into a length-prefixed byte format and back.
 * serialize writes every field in a fixed order, each string or byte array preceded by a four-byte
 * length, then adds a random tail through writeRandomTail. deserialize walks the same order, but
 * uses the version code it reads first to decide which later fields are present, and fills fixed
 * defaults for older records. The two public scratch fields never enter the byte format.
 */
package br.com.dalmevio.android.model;

import br.com.dalmevio.android.util.ByteArrayReader;
import app.soap.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ApplicationItem extends AbstractItem {

    /*********************************************
     *    M e m b e r   f i e l d s
     *********************************************/

	private String softwareID;
	private int lastServerSyncDiff;
	private byte[] lastSharedKey;
	private byte[] biometricEncryptedPassKey;
	private byte[] biometricPassKeyIV;
	/**
	 * Default for a newly built object; deserialize overwrites it with AppConstants.DEFAULT_URL
	 * whenever the stored version code is below 56.
	 */
	private String domainAddress = "https://portal.example";
	/**
	 * Default for a newly built object only; records below version 58 get a different fixed text
	 * from deserialize instead of this one.
	 */
	private String helpdeskText = "Para apoio ao usuário contate\nseu helpdesk corporativo";

	/**
	 * Public scratch state outside the byte format, so serialize and deserialize neither save nor
	 * restore it.
	 */
	public String strValorTmp = "";
	public String[] strSessionArray = null;

    /*********************************************
     *    P r o p e r t i e s
     *********************************************/

	public String getSoftwareID() {
		return softwareID;
	}

	public void setSoftwareID(String softwareID) {
		this.softwareID = softwareID;
	}

	public int getLastServerSyncDiff() {
		return lastServerSyncDiff;
	}

	public void setLastServerSyncDiff(int lastServerSyncDiff) {
		this.lastServerSyncDiff = lastServerSyncDiff;
	}

	public byte[] getLastSharedKey() {
		return lastSharedKey;
	}

	public void setLastSharedKey(byte[] lastSharedKey) {
		this.lastSharedKey = lastSharedKey;
	}

	public byte[] getBiometricEncryptedPassKey() {
		return biometricEncryptedPassKey;
	}
	
	public void setBiometricEncryptedPassKey(byte[] biometricEncryptedPassKey) {
		this.biometricEncryptedPassKey = biometricEncryptedPassKey;
	}
	
	public byte[] getBiometricPassKeyIV() {
		return biometricPassKeyIV;
	}
	
	public void setBiometricPassKeyIV(byte[] biometricPassKeyIV) {
		this.biometricPassKeyIV = biometricPassKeyIV;
	}

	public String getDomainAddress() {
		return domainAddress;
	}

	public void setDomainAddress(String domainAddress) {
		this.domainAddress = domainAddress;
	}

	public String getHelpdeskText() {
		return helpdeskText;
	}

	public void setHelpdeskText(String helpdeskText) {
		this.helpdeskText = helpdeskText;
	}

    /*********************************************
     *    O v e r r i d e   m e t h o d s
     *********************************************/

	@Override
	public byte[] serialize() throws Exception {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bao);


        // VersionCode
		dos.writeInt(getVersionCode());
        // SoftwareID
		dos.writeInt (StringUtils.isBlank(getSoftwareID()) ? 0 : getSoftwareID().getBytes().length);
		dos.writeBytes (StringUtils.isBlank(getSoftwareID()) ? "" : getSoftwareID());
        // LastServerSyncDiff
		dos.writeInt (getLastServerSyncDiff());
        // LastSharedKey
		dos.writeInt (ArrayUtils.isEmpty(getLastSharedKey()) ? 0 : getLastSharedKey().length);
		// Null and empty arrays both become length 0 with no payload, so the written bytes are
		// identical and a reader cannot tell them apart.
		dos.write (ArrayUtils.isEmpty(getLastSharedKey()) ? new byte[0] : getLastSharedKey());
        // BiometricEncryptedPassKey
		dos.writeInt (ArrayUtils.isEmpty(getBiometricEncryptedPassKey()) ? 0 : getBiometricEncryptedPassKey().length);
		dos.write (ArrayUtils.isEmpty(getBiometricEncryptedPassKey()) ? new byte[0] : getBiometricEncryptedPassKey());
        // BiometricPassKeyIV
		dos.writeInt (ArrayUtils.isEmpty(getBiometricPassKeyIV()) ? 0 : getBiometricPassKeyIV().length);
		dos.write (ArrayUtils.isEmpty(getBiometricPassKeyIV()) ? new byte[0] : getBiometricPassKeyIV());
        // DomainAddress
		dos.writeInt (StringUtils.isBlank(getDomainAddress()) ? 0 : getDomainAddress().getBytes("UTF-8").length);
		// A blank value, including a whitespace-only one, is written as length 0 with no bytes, so
		// only its blankness survives a round trip.
		dos.write (StringUtils.isBlank(getDomainAddress()) ? new byte[0] : getDomainAddress().getBytes("UTF-8"));
        // HelpdeskText
		dos.writeInt (StringUtils.isBlank(getHelpdeskText()) ? 0 : getHelpdeskText().getBytes("UTF-8").length);
		dos.write (StringUtils.isBlank(getHelpdeskText()) ? new byte[0] : getHelpdeskText().getBytes("UTF-8"));
        // Random suffix
        writeRandomTail (dos);

		// The bytes are taken out before the streams are closed, so closing afterwards cannot
		// affect the returned array.
		byte[] result = bao.toByteArray();

		bao.close();
		dos.close();

		return result;
	}

    @Override
    public byte[] serialize(boolean confirm) throws Exception {
        // Only the no-argument form is supported for this type, so callers must use serialize()
        // and always request the random tail.
        throw new UnsupportedOperationException();
    }

    @Override
	public void deserialize(byte[] bytesData) throws Exception {

        // Which fields get read depends on the version code read first, while serialize writes all
        // of them every time; bytes from serialize read back in full only when the stored version
        // code is 58 or more.
        ByteArrayReader bar = new ByteArrayReader (bytesData);

        // Version Code
        this.setVersionCode (bar.readInteger());
        // SoftwareID
        this.setSoftwareID (bar.readString(bar.readInteger()));
        // LastServerSyncDiff
        this.setLastServerSyncDiff (bar.readInteger());
        // LastSharedKey
        this.setLastSharedKey (bar.readBytes(bar.readInteger()));
        // V 40 : BiometricEncryptedPassKey & BiometricPassKeyIV
        if (this.getVersionCode() >= 40) {
            // BiometricEncryptedPassKey
            this.setBiometricEncryptedPassKey (bar.readBytes(bar.readInteger()));
            // BiometricPassKeyIV
            this.setBiometricPassKeyIV (bar.readBytes(bar.readInteger()));
        }
        // V 56 : Domain address
        if (this.getVersionCode() >= 56) {
            // Example: with version code 56 the domain is read here, and the help desk branch
            // below takes its fixed text instead of reading.
            this.setDomainAddress (bar.readString(bar.readInteger()));
        }
        else {
            this.setDomainAddress (AppConstants.DEFAULT_URL);
        }
        // V 58 : Helpdesk text
        if (this.getVersionCode() >= 58) {
            this.setHelpdeskText (bar.readString(bar.readInteger()));
        } else {
            // For a version code such as 57 the help desk bytes written by serialize stay unread,
            // together with the random tail, since no read follows.
            this.setHelpdeskText ("Help Desk\n0000-0000 (Opção 4)");
        }
        // End of reading
        bar.close();
    }
}
