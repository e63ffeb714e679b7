/*
 * Holds an email address and, from version code 25 on, two phone numbers, and turns them into
 * bytes and back. The version code is always the first field, and both serialize and deserialize
 * check it to decide whether the phone fields are present. The threshold must therefore match in
 * both methods.
 */
package br.com.dalmevio.android.model;

import br.com.dalmevio.android.util.ByteArrayReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.commons.lang3.StringUtils;

public class ProfileDetailItem extends AbstractItem {

	private String emailAddress;

	private String phoneNumber;
	private String addPhoneNumber;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAddPhoneNumber() {
		return addPhoneNumber;
	}

	public void setAddPhoneNumber(String addPhoneNumber) {
		this.addPhoneNumber = addPhoneNumber;
	}

	/**
	 * Same as serialize(true), so the random tail is appended.
	 */
	@Override
	public byte[] serialize() throws Exception {
		return this.serialize(true);
	}

	@Override
	public byte[] serialize(boolean includeRandomTail) throws Exception {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		dataOutputStream.writeInt(this.getVersionCode());
		dataOutputStream.writeInt(StringUtils.isBlank(this.getEmailAddress()) ? 0 : this.getEmailAddress().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getEmailAddress()) ? "" : this.getEmailAddress()).getBytes("UTF-8"));

		if (this.getVersionCode() >= 25) {
			// Phone fields are only present from version code 25 on
			dataOutputStream.writeInt(StringUtils.isBlank(this.getPhoneNumber()) ? 0 : this.getPhoneNumber().getBytes("UTF-8").length);
			dataOutputStream.write((StringUtils.isBlank(this.getPhoneNumber()) ? "" : this.getPhoneNumber()).getBytes("UTF-8"));
			dataOutputStream.writeInt(StringUtils.isBlank(this.getAddPhoneNumber()) ? 0 : this.getAddPhoneNumber().getBytes("UTF-8").length);
			dataOutputStream.write((StringUtils.isBlank(this.getAddPhoneNumber()) ? "" : this.getAddPhoneNumber()).getBytes("UTF-8"));
		}

		if (includeRandomTail) {
			this.writeRandomTail(dataOutputStream);
		}

		byte[] bytes = byteArrayOutputStream.toByteArray();

		byteArrayOutputStream.close();
		dataOutputStream.close();

		return bytes;
	}

	@Override
	public void deserialize(byte[] bytes) throws Exception {
		ByteArrayReader reader = new ByteArrayReader(bytes);

		this.setVersionCode(reader.readInteger());
		this.setEmailAddress(reader.readString(reader.readInteger()));

		// Below 25 the phone fields are not touched and keep whatever values this object already
		// held.
		if (this.getVersionCode() >= 25) {
			// Phone fields are only present from version code 25 on
			this.setPhoneNumber(reader.readString(reader.readInteger()));
			this.setAddPhoneNumber(reader.readString(reader.readInteger()));
		}

		reader.close();
	}
}
