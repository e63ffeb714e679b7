/*
 * Maps the numeric codes 0 to 2 to the preference-key strings stored in each constant, with a
 * lookup by code.
 */
package br.com.dalmevio.android.util;

public enum DomainConfigurationEnum {

	APP_LANGUAGE(0l, "pref_key_application_Language"),
	DEFAULT_PHRASE_TYPE(1l, "pref_key_default_phrase_type"),
	AUTO_DESTROY(2l, "pref_key_application_autodestroy");

	private String key;
	private Long code;

	private DomainConfigurationEnum(long code, String key) {
		this.key = key;
		this.code = code;
	}

	/**
	 * Scans values() in order; an unknown code such as 7 returns null.
	 */
	public static DomainConfigurationEnum getSharedPreference(long code) {
		for (DomainConfigurationEnum configuration : values()) {
			if (configuration.getCode()  == code) {
				return configuration;
			}
		}

		return null;
	}

	public String getKey() {
		return key;
	}

	/**
	 * The setters change the shared enum constant for the whole process.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

}
