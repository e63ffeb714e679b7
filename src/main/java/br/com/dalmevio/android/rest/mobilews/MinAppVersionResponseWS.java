/*
 * Holds a JSON reply that Gson maps into objects: an integer r and a nested version record read
 * from the key "d". The nested class carries three strings (technology, version code and version
 * name), each with a plain getter and setter.
 */
package br.com.dalmevio.android.rest.mobilews;

import com.google.gson.annotations.SerializedName;

public class MinAppVersionResponseWS {
	private int r;

	/**
	 * Gson reads and writes this field under the JSON key "d" instead of its field name; r has no
	 * annotation, so it keeps its own name.
	 */
	@SerializedName(value = "d")
	private AppTechnologyVersion version;

	public int getR() { return r; }

	public void setR(int r) { this.r = r; }

	public AppTechnologyVersion getVersion() { return version; }

	public void setVersion(AppTechnologyVersion version) { this.version = version; }

	public static class AppTechnologyVersion {

		private String technology;

		private String versionCode;

		private String versionName;

		public String getTechnology() { return technology; }

		public void setTechnology(String technology) { this.technology = technology; }

		public String getVersionCode() { return versionCode; }

		public void setVersionCode(String versionCode) { this.versionCode = versionCode; }

		public String getVersionName() { return versionName; }

		public void setVersionName(String versionName) { this.versionName = versionName; }
	}
}
