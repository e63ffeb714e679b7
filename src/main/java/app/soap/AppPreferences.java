/*
 * Wraps one private SharedPreferences file, "upsp", with typed getters and setters for app
 * settings: connection timeouts, fingerprint and biometric prompts, device and registration ids,
 * per-operation server status and domain configuration. Most setters write synchronously with
 * commit, while setForceBiometricOffer uses apply instead. Timeout values are kept as strings and
 * parsed on read, falling back to a default when the key is missing or its text does not parse.
 * Several getters return sentinel defaults, such as Integer.MIN_VALUE or -644, for keys that were
 * never written.
 */
package app.soap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import br.com.dalmevio.android.dto.DomainConfigurationDTO;
import br.com.dalmevio.android.dto.DomainDTO;
import br.com.dalmevio.android.model.DomainModel;
import br.com.unipassbra.android.R;
import app.profile.AppRegistry;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class AppPreferences implements StoredItem {

	private SharedPreferences prefs;
	private Context context;

	/**
	 * The context is kept for the resource lookups in getAutodestroyTimeout and getThreadTime.
	 */
	public AppPreferences(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("upsp", Context.MODE_PRIVATE);
	}

	/**
	 * Stores each domain configuration whose numeric code maps to a PrefKey under that key's name,
	 * and skips codes with no PrefKey. The model must be a DomainDTO or the cast throws. Each
	 * entry is committed on its own, so a failure partway through leaves the earlier entries
	 * saved.
	 */
	public void saveDomainConfigurations(DomainModel domainModel) {
		List<DomainConfigurationDTO> domainConfigurations = ((DomainDTO) domainModel).getDomainConfigurations();

		for (DomainConfigurationDTO domainConfiguration : domainConfigurations) {
			long code = domainConfiguration.getCode();

			SharedPreferences.Editor editor = prefs.edit();

			PrefKey prefKey = PrefKey.fromId(code);

			if (prefKey != null) {
				String value = domainConfiguration.getValue();

				if (code == PrefKey.APP_LANGUAGE.getId()) {
					// The language setting arrives as a code and is saved as a locale tag. "0"
					// becomes "default", "1" becomes "es", "2" becomes "en" and "3" becomes "pt",
					// and any other code is passed to putString as null. For example, a value of
					// "2" is stored as "en".
					value = domainConfiguration.getValue().equals("0") ? "default" : domainConfiguration.getValue().equals("1") ? "es" : domainConfiguration.getValue().equals("2") ? "en" : domainConfiguration.getValue().equals("3") ? "pt" : null;
				}

				editor.putString(prefKey.getKey(), value);
				editor.commit();

			}
		}
	}

	/**
	 * Raises the value to a floor of 10000 and stores it as a string, which getMaxConnTimeout
	 * parses back with Long.parseLong. For example, 4000 is saved as "10000", while 15000 is kept
	 * as is. Any exception is swallowed, so a failed write goes unnoticed.
	 */
	public void setMaxConnTimeout(long valor) {
		try {

			// Menor Timeout definido para a conexão
			final long MINIMO_TIMEOUT = 10000;

			// Se o Valor for menor que o timeout minimo, entao define o timeout
			// como "MINIMO_TIMEOUT" como Padrão
			if (valor < MINIMO_TIMEOUT)
				valor = MINIMO_TIMEOUT;

			// Então grava na preference o valor do Timeout de conexão
			Editor ed = prefs.edit();
			ed.putString("pref_ms_max_timeoutconn", "" + valor);
			ed.commit();

		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Uses the same scheme as setMaxConnTimeout but with a floor of 6000, which is also the
	 * default that getMinConnTimeout returns. Nothing compares the value with the stored maximum.
	 */
	public void setMinConnTimeout(long valor) {
		try {
			// Menor Timeout definido para a conexão
			final long MINIMO_TIMEOUT = 6000;

			// Se o Valor for menor que o timeout minimo, entao define o timeout
			// como "MINIMO_TIMEOUT" como Padrão
			if (valor < MINIMO_TIMEOUT)
				valor = MINIMO_TIMEOUT;

			// Então grava na preference o valor do Timeout de conexão
			Editor ed = prefs.edit();
			ed.putString("pref_ms_min_timeoutconn", "" + valor);
			ed.commit();

		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * date must be non-null, because it is stored as epoch milliseconds through getTime.
	 */
	public void setNewVersionLastValidated(Date date) {
		Editor ed = prefs.edit();
		ed.putLong("pref_key_new_version_last_validated", date.getTime());
		ed.commit();
	}

	public void setTmpOperation(int code) {
		Editor ed = prefs.edit();
		ed.putInt("pref_tmp_operation", code);
		ed.commit();
	}

	public void setSolCodrec(boolean value) {
		Editor ed = prefs.edit();
		ed.putBoolean("pref_key_sol_codrec", value);
		ed.commit();
	}

	public void setAndroidRandomId(String androidRandomId) {
		Editor ed = prefs.edit();
		ed.putString("pref_key_android_random_id", androidRandomId);
		ed.commit();
	}

	public void setAppVersion(int newVersion) {
		Editor ed = prefs.edit();
		ed.putInt("pref_key_appVersion", newVersion);
		ed.commit();
	}

	public void setRegistrationId(String registrationId) {
		Editor ed = prefs.edit();
		ed.putString("pref_key_registration_id", registrationId);
		ed.commit();
	}

	public void setAndroidIdType(int type) {
		Editor ed = prefs.edit();
		ed.putInt("pref_key_android_id_type", type);
		ed.commit();
	}

	/**
	 * Keeps one status per opcode under a key built from the opcode, so opcode 12 writes
	 * "pref_srv_opt_status_12". The unknown status is never stored, which lets getSrvOptStatus use
	 * the same value as its not-found default.
	 */
	public void setSrvOptStatus(int status, int opcode) {

		// Se o Status for unknown_app_status retorna
		if (status == -644)
			return;

		String key = "pref_srv_opt_status_" + Integer.toString(opcode);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, status);
		edit.commit();
	}

	public void setSyncRequested(boolean valor) {
		Editor ed = prefs.edit();
		ed.putBoolean("pref_key_sync_requested", valor);
		ed.commit();
	}

	public void setProfilePending(boolean valor) {
		setBooleanPref("pref_key_profile_pending", valor);
	}

	public void setProfileReady(boolean valor) {
		setBooleanPref("pref_key_profile_ready", valor);
	}

	public void setDomainDetailsLoaded(boolean valor) {
		setBooleanPref("pref_key_domain_details_loaded", valor);
	}

	public void setSavedDomains(String domains) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("pref_key_saved_domains", domains);
		ed.commit();
	}

	public void setMsTimeoutConn(int timeout) {
		Editor ed = prefs.edit();
		ed.putInt("pref_ms_timeoutconn", timeout);
		ed.commit();
	}

	/**
	 * When no date has been saved, the default lies one day before now, so comparing the result
	 * with the current time shows the ask as already due. For example, a call at noon today
	 * returns noon yesterday.
	 */
	@Override
	public Date getFingerprintNextAsk() {
		// tempo em milisegundos (o que está a frente do tempo atual)
		// primeira vez: dia anterior a hoje (atrasa 1 dia)
		Date beforeAtual = DateUtils.addDays(new Date(), -1);
		return new Date(getLongPref("pref_key_use_fingerprint_to_authenticate_next_ask", beforeAtual.getTime()));
	}

	@Override
	public boolean isFingerprintAutoAsk() {
		return getBooleanPref("pref_key_autoask_fingerprint_to_authenticate", true);
	}

	/**
	 * The timeout is stored as a string and defaults to the setting_autodestroy_default_value
	 * integer resource. Short.parseShort throws NumberFormatException when the stored text is not
	 * a number in the short range, such as "40000".
	 */
	@Override
	public short getAutodestroyTimeout() {
		String timeout = getStringPref("pref_key_application_autodestroy", String.valueOf(context.getResources().getInteger(R.integer.setting_autodestroy_default_value)));
		return Short.parseShort(timeout);
	}

	@Override
	public String getDomainConfigurationId() {
		return prefs.getString("pref_key_id_domain_configuration", null);
	}

	@Override
	public void setUseFingerprint(boolean useFingerprint) {
		Editor ed = prefs.edit();
		ed.putBoolean("pref_key_use_fingerprint_to_authenticate", useFingerprint);
		ed.commit();
	}

	@Override
	public boolean isUseFingerprint() {
		return getBooleanPref("pref_key_use_fingerprint_to_authenticate", false);
	}

	/**
	 * Unlike the other setters this one uses apply. Reads in this process see the new value at
	 * once, but the write reaches disk asynchronously.
	 */
	@Override
	public void setForceBiometricOffer(boolean useFingerprint) {
		Editor ed = prefs.edit();
		ed.putBoolean("pref_key_force_biometric_offer", useFingerprint);
		ed.apply();
	}

	@Override
	public void setFingerprintNextAsk(Date data) {
		Editor ed = prefs.edit();
		ed.putLong("pref_key_use_fingerprint_to_authenticate_next_ask", data.getTime());
		ed.commit();
	}

	@Override
	public boolean isForceBiometricOffer() {
		return prefs.getBoolean("pref_key_force_biometric_offer", false);
	}

	@Override
	public void setFingerprintLastOffered(Date data) {
		Editor ed = prefs.edit();
		ed.putLong("pref_key_use_fingerprint_to_authenticate_last_offered", data.getTime());
		ed.commit();
	}

	public boolean getBooleanPref(String name, boolean defaultValue) {
		return prefs.getBoolean(name, defaultValue);
	}

	public void setBooleanPref(String name, boolean value) {
		Editor ed = prefs.edit();
		ed.putBoolean(name, value);
		ed.commit();
	}

	/**
	 * Reads the string written by setMaxConnTimeout. A missing key gives 60000, and unparseable
	 * text also gives 60000, because valor keeps its initial value when parseLong throws. The
	 * write-side floor is not enforced on read.
	 */
	public long getMaxConnTimeout() {
		// Default = 60 segundos
		final long MAXIMO_TIMEOUT = 60000;

		// Obtêm o valor do timeout
		long valor = MAXIMO_TIMEOUT;

		try {
			String valorStr = prefs.getString("pref_ms_max_timeoutconn", String.valueOf(MAXIMO_TIMEOUT));
			valor = Long.parseLong(valorStr);
		} catch (Exception e) {
			// ignore
		}

		// Retorna o valor do timeout
		return valor;
	}

	/**
	 * Uses the same parse-with-fallback as getMaxConnTimeout, with 6000 as the default for both a
	 * missing key and unparseable text.
	 */
	public long getMinConnTimeout() {
		// Default = 6 segundos
		final long MINIMO_TIMEOUT = 6000;

		// Obtêm o valor do timeout
		long valor = MINIMO_TIMEOUT;
		try {
			String valorStr = prefs.getString("pref_ms_min_timeoutconn", String.valueOf(MINIMO_TIMEOUT));
			valor = Long.parseLong(valorStr);
		} catch (Exception e) {
			// ignore
		}

		// Retorna o valor do timeout
		return valor;
	}

	public int getIntPref(String name, int defaultValue) {
		return prefs.getInt(name, defaultValue);
	}

	/**
	 * Parses the string under pref_key_lockscrx with the same fallback rule as getMaxConnTimeout,
	 * defaulting to 1800000.
	 */
	public long getLockscreenTimeout() {
		final long TIMEOUT_DEFAULT = 1800000;
		long timeout = TIMEOUT_DEFAULT;

		try {
			String timeoutStr = prefs.getString("pref_key_lockscrx", String.valueOf(TIMEOUT_DEFAULT));
			timeout = Long.parseLong(timeoutStr);
		} catch (Exception e) {
			// ignore
		}

		return timeout;
	}

	public long getLongPref(String name, long defaultValue) {
		return prefs.getLong(name, defaultValue);
	}

	/**
	 * Integer.MIN_VALUE marks a key that was never set, here and in getAppVersion and
	 * getAndroidIdType, so a stored zero stays distinguishable from an unset key.
	 */
	public int getTmpOperation() {
		return prefs.getInt("pref_tmp_operation", Integer.MIN_VALUE);
	}

	public String getAndroidRandomId() {
		return prefs.getString("pref_key_android_random_id", null);
	}

	public int getAppVersion() {
		return prefs.getInt("pref_key_appVersion", Integer.MIN_VALUE);
	}

	/**
	 * An unset id returns an empty string, not null.
	 */
	public String getRegistrationId() {
		return prefs.getString("pref_key_registration_id", "");
	}

	public int getAndroidIdType() {
		return prefs.getInt("pref_key_android_id_type", Integer.MIN_VALUE);
	}

	public int getSrvOptStatus(int opcode) {

		String key = "pref_srv_opt_status_" + Integer.toString(opcode);

		return prefs.getInt(key, -644);
	}

	/**
	 * The resource default also acts as a floor, because a stored value below it is replaced by
	 * it. For example, with a default of 5, a stored 2 yields 5 and a stored 8 yields 8.
	 */
	public int getThreadTime() {
		int defValue = context.getResources().getInteger(R.integer.setting_velocity_calculated_phrase_default);
		int value = getIntPref("pref_key_thread_time", defValue);

		if (value < context.getResources().getInteger(R.integer.setting_velocity_calculated_phrase_default)) {
			value = defValue;
		}

		return value;
	}

	public String getStringPref(String name, String defaultValue) {
		return prefs.getString(name, defaultValue);
	}

	public boolean isSyncRequested() {
		return getBooleanPref("pref_key_sync_requested", false);
	}

	/**
	 * Uses an int key that is separate from the string-based min and max timeouts.
	 */
	public int getMsTimeoutConn() {
		return prefs.getInt("pref_ms_timeoutconn", AppConstants.DEFAULT_TIMEOUT);
	}

	public boolean isLegacyMigrated() {
		return getBooleanPref("pref_key_legacy_migrated", false);
	}

	public void setLegacyMigrated(boolean value) {
		Editor ed = prefs.edit();
		ed.putBoolean("pref_key_legacy_migrated", value);
		ed.commit();
	}

	public void setLegacyValue(String value) {
		Editor ed = prefs.edit();
		ed.putString("pref_key_legacy_value", value);
		ed.commit();
	}

	// login (Kotlin use cases): biometric login turned off after a lockout or failure; the session's shared key
	public void setBiometricDisabled(boolean value) {
		setBooleanPref("pref_key_biometric_disabled", value);
	}

	/**
	 * Reads the same key that setBiometricDisabled writes, so it reports whether biometric login
	 * was turned off.
	 */
	public boolean isBlocked() {
		return getBooleanPref("pref_key_biometric_disabled", false);
	}

	/**
	 * Encodes the registry's current shared key with CryptoUtils.toBase64 on each call, and
	 * nothing is stored in preferences.
	 */
	public String getSharedKey() {
		return CryptoUtils.toBase64(AppRegistry.getInstance().getSharedKey());
	}

}
