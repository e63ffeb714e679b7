/*
 * Holds a profile's name, wrong-try data, session id, byte-array keys and hashes, token and flags,
 * and turns part of them into bytes and back. serialize always appends the random tail, and
 * serialize(boolean) throws, so the tail cannot be left out. Only the token's ID is stored.
 * profileDetail, passwordHash, black and both company lists are neither written nor read, so they
 * keep their in-memory values across deserialize.
 */
package br.com.dalmevio.android.model;

import br.com.dalmevio.android.util.ByteArrayReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ProfileItem extends AbstractItem {

	private String name;
	private short passwordWrongTries;
	private ProfileDetailItem profileDetail;
	private long sessionID;
	private byte[] brokenKey;
	private TokenItem token;
	private String passwordHash;
	private BlackItem black;
	private byte[] halfHash1;
	private long hashLong;
	private byte[] sharedKey;
	/**
	 * Both company lists start empty rather than null; serialization leaves them alone.
	 */
	private List<CompanyItem> companies = new ArrayList<CompanyItem>();
	private boolean defaultProfile;
	private List<CompanyItem> favoriteCompanies = new ArrayList<CompanyItem>();
	/**
	 * Unlike the company lists, this starts null, and it is passed unchanged to
	 * writeArrayOfString.
	 */
	private List<String> passwordWrongTryCache;
	private boolean valided;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public short getPasswordWrongTries() {
		return passwordWrongTries;
	}

	public void setPasswordWrongTries(short passwordWrongTries) {
		this.passwordWrongTries = passwordWrongTries;
	}

	public final ProfileDetailItem getProfileDetail() {
		return profileDetail;
	}

	public final void setProfileDetail(ProfileDetailItem profileDetail) {
		this.profileDetail = profileDetail;
	}

	public long getSessionID() {
		return sessionID;
	}

	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}

	public byte[] getBrokenKey() {
		return brokenKey;
	}

	public void setBrokenKey(byte[] brokenKey) {
		this.brokenKey = brokenKey;
	}

	public TokenItem getToken() {
		return token;
	}

	public void setToken(TokenItem token) {
		this.token = token;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public BlackItem getBlack() {
		return black;
	}

	public void setBlack(BlackItem black) {
		this.black = black;
	}

	public byte[] getHalfHash1() {
		return halfHash1;
	}

	public void setHalfHash1(byte[] halfHash1) {
		this.halfHash1 = halfHash1;
	}

	public long getHashLong() {
		return hashLong;
	}

	public void setHashLong(long hashLong) {
		this.hashLong = hashLong;
	}

	public byte[] getSharedKey() {
		return sharedKey;
	}

	public void setSharedKey(byte[] sharedKey) {
		this.sharedKey = sharedKey;
	}

	public List<CompanyItem> getCompanies() {
		return companies;
	}

	public void setCompanies(List<CompanyItem> companies) {
		this.companies = companies;
	}

	public boolean isDefaultProfile() {
		return defaultProfile;
	}

	public void setDefaultProfile(boolean defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	public List<CompanyItem> getFavoriteCompanies() {
		return favoriteCompanies;
	}

	public void setFavoriteCompanies(List<CompanyItem> favoriteCompanies) {
		this.favoriteCompanies = favoriteCompanies;
	}

	public List<String> getPasswordWrongTryCache() {
		return passwordWrongTryCache;
	}

	public void setPasswordWrongTryCache(List<String> passwordWrongTryCache) {
		this.passwordWrongTryCache = passwordWrongTryCache;
	}

	public void setValided(boolean valided) {
		this.valided = valided;
	}

	public boolean isValided() {
		return valided;
	}

	/**
	 * Layout: int version, length-prefixed UTF-8 name, short wrong-try count, long session id,
	 * brokenKey and halfHash1 as length-prefixed arrays, long hashLong, sharedKey, long token ID,
	 * boolean default flag, string array, a boolean valided from version 34 on, then the tail.
	 */
	@Override
	public byte[] serialize() throws Exception {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		dataOutputStream.writeInt(this.getVersionCode());
		dataOutputStream.writeInt(StringUtils.isBlank(this.getName()) ? 0 : this.getName().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getName()) ? "".getBytes() : this.getName().getBytes("UTF-8")));
		dataOutputStream.writeShort(this.getPasswordWrongTries());
		dataOutputStream.writeLong(this.getSessionID());
		// Null and empty arrays are both written as length 0, so the two cannot be told apart when
		// read back.
		dataOutputStream.writeInt(ArrayUtils.isEmpty(this.getBrokenKey()) ? 0 : this.getBrokenKey().length);
		dataOutputStream.write(ArrayUtils.isEmpty(this.getBrokenKey()) ? new byte[] {} : this.getBrokenKey());
		dataOutputStream.writeInt(ArrayUtils.isEmpty(this.getHalfHash1()) ? 0 : this.getHalfHash1().length);
		dataOutputStream.write(ArrayUtils.isEmpty(this.getHalfHash1()) ? new byte[] {} : this.getHalfHash1());
		dataOutputStream.writeLong(this.getHashLong());
		dataOutputStream.writeInt(ArrayUtils.isEmpty(this.getSharedKey()) ? 0 : this.getSharedKey().length);
		dataOutputStream.write(ArrayUtils.isEmpty(this.getSharedKey()) ? new byte[] {} : this.getSharedKey());
		// A token with a non-null ID must be set first; a null token or null ID throws
		// NullPointerException here.
		dataOutputStream.writeLong(this.getToken().getTokenID());

		dataOutputStream.writeBoolean(this.isDefaultProfile());
		writeArrayOfString(this.getPasswordWrongTryCache(), dataOutputStream);

		// Must match the threshold in deserialize; with version 33 the valided flag is not
		// written.
		if (this.getVersionCode() >= 34) {
			dataOutputStream.writeBoolean(this.isValided());
		}

		writeRandomTail(dataOutputStream);

		byte[] bytes = byteArrayOutputStream.toByteArray();

		byteArrayOutputStream.close();
		dataOutputStream.close();

		return bytes;
	}

	/**
	 * Always throws UnsupportedOperationException, so this item is only written with its tail.
	 */
	@Override
	public byte[] serialize(boolean includeRandomTail) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reads in serialize's order and leaves the tail unread.
	 */
	@Override
	public void deserialize(byte[] bytes) throws Exception {
		ByteArrayReader reader = new ByteArrayReader(bytes);

		this.setVersionCode(reader.readInteger());
		this.setName(reader.readString(reader.readInteger()));
		this.setPasswordWrongTries(reader.readShort());
		this.setSessionID(reader.readLong());
		this.setBrokenKey(reader.readBytes(reader.readInteger()));
		this.setHalfHash1(reader.readBytes(reader.readInteger()));
		this.setHashLong(reader.readLong());
		this.setSharedKey(reader.readBytes(reader.readInteger()));
		
		// Replaces any token already held; the new TokenItem gets only its ID, and tokenKey and
		// halfHash2 stay null.
		TokenItem token = new TokenItem();
		token.setTokenID(reader.readLong());
		
		this.setToken(token);
		this.setDefaultProfile(reader.readBoolean());
		this.setPasswordWrongTryCache(reader.readArrayOfString());
		// Data with version 33 or lower has no flag, so valided defaults to true; version 34 reads
		// the stored byte.
		if(this.getVersionCode() >= 34) {
			this.setValided(reader.readBoolean());
		} else {
			this.setValided(true);
		}

		reader.close();
	}
}
