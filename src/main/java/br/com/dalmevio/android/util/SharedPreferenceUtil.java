/*
 * Wraps one private SharedPreferences file, opened in the constructor, and offers typed getters
 * and setters for device identity, connection timeouts, temporary session ids, biometric prompt
 * dates, per-operation server statuses and settings pushed by a domain. Each setter shown opens
 * its own editor and calls commit, which writes synchronously, so every call is a separate disk
 * write. Several numeric settings are kept as strings and parsed on read, with a parse failure
 * falling back to a fixed default. Getters for keys never written return markers such as INT_ERR,
 * Integer.MIN_VALUE, 0, "" or null, so callers must test for these. saveDomainConfiguration turns
 * server configuration codes into preference keys through DomainConfigurationEnum.
 */
package br.com.dalmevio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.unipassbra.android.R;
import br.com.dalmevio.android.dto.DomainConfigurationDTO;
import br.com.dalmevio.android.dto.DomainDTO;
import br.com.dalmevio.android.model.CompanyItem;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class SharedPreferenceUtil {
    /**
     * Marker returned by getPropertySrvStatus when no status exists for an operation;
     * setPropertySrvStatus refuses to store it, so a stored status never equals it.
     */
    public  static final int  INT_ERR = -644;
    public  static final long LONG_ERR= -644;
    public  static final String PREFERENCES_FILE_NAME = "upsp";
    public static final String PROPERTY_SRV_OPT_STATUS = "pref_srv_opt_status_";
    public static final String PROPERTY_SYNC_REQUESTED = "pref_key_sync_requested";
    private static final String PROPERTY_ANDROID_ID = "pref_key_android_random_id";
    private static final String PROPERTY_ANDROID_ID_TYPE = "pref_key_android_id_type";
    private static final String PROPERTY_GCM_REG_ID  = "pref_key_registration_id";
    private static final String PROPERTY_MS_TIMEOUTCONN = "pref_ms_timeoutconn";
    private static final String PROPERTY_MS_MIN_TIMEOUTCONN = "pref_ms_min_timeoutconn";
    private static final String PROPERTY_MS_MAX_TIMEOUTCONN = "pref_ms_max_timeoutconn";
    private static final String PROPERTY_TMP_OPERATION = "pref_tmp_operation";
    public static final String PROPERTY_TMP_IDSESSION = "pref_tmp_opersess";
    public static final String PROPERTY_TMPREC_IDSESSION = "pref_tmprc_opersess";
    public static final String PROPERTY_DOMAIN_FAVORITE = "pref_key_favorite_domain";
    public static final String PROPERTY_ID_DOMAIN_CONFIGURATION = "pref_key_id_domain_configuration";
    public static final String PROPERTY_APP_LANGUAGE = "pref_key_application_Language";


    private  static final String PROPERTY_APP_VERSION = "pref_key_appVersion";
    public  static final String PROPERTY_AUTODESTROY = "pref_key_application_autodestroy";
    public  static final String PROPERTY_DEFAULT_PHRASE_TYPE = "pref_key_default_phrase_type";
    /**
     * Read back with Long.parseLong, so the lock timeout is kept as a string holding milliseconds,
     * not as a long.
     */
    public static final String PROPERTY_SCREEN_LOCK_TIMEOUT = "pref_key_lockscrx";
    public  static final String PROPERTY_THREAD_SLEEP_TIME = "pref_key_thread_time";
    public  static final String PROPERTY_PHRASE_PAGE_NUMBER = "pref_key_thread_Number_Of_Phrase";
    public static final String PROPERTY_VALIDATION_DALMEVIO_LAST_VALIDATED = "pref_key_validation_dalmevio_last_validated";
    public static final String PROPERTY_NEW_VERSION_LAST_VALIDATED = "pref_key_new_version_last_validated";
    public static final String PROPERTY_USE_BIOMETRIC_AUTH = "pref_key_use_fingerprint_to_authenticate";
    public static final String PROPERTY_AUTO_BIOMETRIC_AUTH = "pref_key_autoask_fingerprint_to_authenticate";
    public static final String PROPERTY_USE_BIOMETRIC_AUTH_LAST_OFFERED = "pref_key_use_fingerprint_to_authenticate_last_offered";
    public static final String PROPERTY_USE_BIOMETRIC_AUTH_NEXT_ASK = "pref_key_use_fingerprint_to_authenticate_next_ask";
    public  static final String PROPERTY_PUSH_INTEGRATION = "pref_key_push_Integration";
    private Context mContext;
    /**
     * The single store behind every accessor; mContext is kept only to read integer resources for
     * defaults.
     */
    private SharedPreferences prefs;

    public  SharedPreferenceUtil (Context aContext) {
        mContext= aContext;
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        prefs = mContext.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    /* solicitação de geração de código de acesso */
    public void setOptUnCheckCodReinstCommit ( boolean sol ) {
        SharedPreferences.Editor editor = prefs.edit();
        // Written under a literal key that has no constant and no getter in this class.
        editor.putBoolean("pref_key_sol_codrec", sol);
        editor.commit();
    }

    public int getOptOperacao () {
        // Integer.MIN_VALUE means no operation has been stored.
        return prefs.getInt(PROPERTY_TMP_OPERATION, Integer.MIN_VALUE);
    }

    public void setOptOperacao ( int activity ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROPERTY_TMP_OPERATION, activity);
        editor.commit();
    }

    public long getLockTimeout () {
        // 1000 * 60 * 30 = 1,800,000 ms, that is 30 minutes, used both when the key is absent and
        // when its text does not parse.
        long autoDestroyDefaultValue = 1000 * 60 * 30;

        try {
            String strAutoDestroy = prefs.getString(PROPERTY_SCREEN_LOCK_TIMEOUT, String.valueOf(autoDestroyDefaultValue));
            // Text such as "abc" makes parseLong throw and the default is returned; a value stored
            // under this key with a non-string type also throws in getString and lands in the same
            // catch.
            return Long.parseLong(strAutoDestroy);
        }
        catch (Exception e) {
            return autoDestroyDefaultValue;
        }
    }

    public void setLockTimeout (long millis ) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as text so getLockTimeout can parse it back.
            editor.putString(PROPERTY_SCREEN_LOCK_TIMEOUT, ""+millis);
            editor.commit();
        }
        catch (Exception e) {
            ;
        }
    }


    public long getCommMinTimeout () {
        long minCommTimeout = 6000L;
        try {
            String strAutoDestroy = prefs.getString(PROPERTY_MS_MIN_TIMEOUTCONN, String.valueOf(minCommTimeout));
            return Long.parseLong(strAutoDestroy);
        }
        catch (Exception e) {
            return minCommTimeout;
        }
    }

    public void setCommMinTimeout (long millis ) {
        try {
            // Floor of 6000 ms, matching the getter default: setCommMinTimeout(2500) stores
            // "6000", setCommMinTimeout(8000) stores "8000".
            long minTimeout = millis < 6000L ? 6000L : millis;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_MS_MIN_TIMEOUTCONN, ""+ minTimeout);
            editor.commit();
        }
        catch (Exception e) {
            ;
        }
    }

    public long getCommMaxTimeout () {
        // Used when the key is missing or unparsable; it is higher than the 10000 ms floor the
        // setter applies.
        long maxCommTimeout = 60000L;
        try {
            String strAutoDestroy = prefs.getString(PROPERTY_MS_MAX_TIMEOUTCONN, String.valueOf(maxCommTimeout));
            return Long.parseLong(strAutoDestroy);
        }
        catch (Exception e) {
            return maxCommTimeout;
        }
    }

    public void setCommMaxTimeout (long millis ) {
        try {
            // Floor of 10000 ms, so setCommMaxTimeout(3000) stores "10000"; nothing here compares
            // the value with the stored minimum.
            long maxTimeout = millis < 10000L ? 10000L : millis;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_MS_MAX_TIMEOUTCONN, "" + maxTimeout);
            editor.commit();
        }
        catch (Exception e) {
            ;
        }
    }
    public long getTmpIdSession () {

        try {
            // An absent key yields "0" and therefore 0; non-numeric text also yields 0 through the
            // catch.
            String s = prefs.getString(PROPERTY_TMP_IDSESSION, "0");
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setTmpIdSession  (long id ) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_TMP_IDSESSION, ""+ id);
            editor.commit();
        }
        catch (Exception e) {
            ;
        }
    }

    public long getTmpRecIdSession () {

        try {
            // Same string-and-parse scheme as getTmpIdSession, under its own key.
            String s = prefs.getString(PROPERTY_TMPREC_IDSESSION, "0");
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setTmpRecIdSession  (long id ) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_TMPREC_IDSESSION, ""+ id);
            editor.commit();
        }
        catch (Exception e) {
            ;
        }
    }

    // Um status int por operação
    public int getPropertySrvStatus( int iOPR) {
        // One key per operation number: iOPR 7 gives "pref_srv_opt_status_7".
        String key = PROPERTY_SRV_OPT_STATUS + Integer.toString(iOPR);
        int id = prefs.getInt(key, INT_ERR);
        return id;
    }

    public void setPropertySrvStatus ( int status, int iOPR ) {
        // Storing INT_ERR would make a real status indistinguishable from a missing one, so the
        // call does nothing.
        if ( status == INT_ERR)
            return;

        String key = PROPERTY_SRV_OPT_STATUS + Integer.toString(iOPR);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, status);
        editor.commit();
    }

    public int getTimeoutConn( ) {
        // 5001 ms when unset; unlike the min and max timeouts this one is stored as an int, so its
        // key must never hold another type or getInt throws.
        int id = prefs.getInt(PROPERTY_MS_TIMEOUTCONN, 5001);
        return id;
    }

    public void setTimeoutConn  (int status ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROPERTY_MS_TIMEOUTCONN, status);
        editor.commit();
    }

    public int getPropertyIdType( ) {
        // Integer.MIN_VALUE signals that no id type has been saved.
        int id = prefs.getInt(PROPERTY_ANDROID_ID_TYPE, Integer.MIN_VALUE);
        return id;
    }

    public void setPropertyIdType  (int IDtype ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROPERTY_ANDROID_ID_TYPE, IDtype);
        editor.commit();
    }

    public String getPropertyAndroidId( ) {
        // null until setPropertyAndroidId has been called.
        String id = prefs.getString(PROPERTY_ANDROID_ID, null);
        return id;
    }

    public void setPropertyAndroidId  (String IDtype ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_ANDROID_ID, IDtype);
        editor.commit();
    }

    public String getPropertyGCMRegistrationId ( ) {
        // Empty string, not null, when no registration id has been saved.
        String id = prefs.getString(PROPERTY_GCM_REG_ID, "");
        return id;
    }

    public void setPropertyGCMRegistrationId ( String id ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_GCM_REG_ID, id);
        editor.commit();
    }

    public int getPropertyAppVersion( ) {
        int id = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        return id;
    }

    public void setPropertyAppVersion  ( int ver ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROPERTY_APP_VERSION, ver);
        editor.commit();
    }

    public int getPropertyThreadSleepTime () {
        // The lower bound comes from an integer resource rather than a constant.
        int minVelocity = mContext.getResources().getInteger(R.integer.setting_velocity_calculated_phrase_default);
        int value = getIntegerValue(PROPERTY_THREAD_SLEEP_TIME, minVelocity);

        // Clamps to at least the resource value: with a resource of 100, a stored 40 returns 100
        // and a stored 150 returns 150; the resource is read again here, with the same result as
        // minVelocity.
        return value >= mContext.getResources().getInteger(R.integer.setting_velocity_calculated_phrase_default) ? value : minVelocity;
    }

    public short getPropertyAutodestroy () {
        // The resource default is turned into text because the setting itself is stored as a
        // string.
        Integer integerDefaultValue = mContext.getResources().getInteger(R.integer.setting_autodestroy_default_value);
        String stringDefaultValue = String.valueOf(integerDefaultValue);
        String strValue = getStringValue(PROPERTY_AUTODESTROY, stringDefaultValue);
        // No try block here, so text that is not a number between -32768 and 32767 throws
        // NumberFormatException to the caller.
        Short shtValue = Short.valueOf(strValue);

        return shtValue;
    }

    public boolean getSyncRequested( ) {
        // false when the flag has never been written.
        return getBooleanValue(PROPERTY_SYNC_REQUESTED, false);
    }

    public void setSyncRequested( boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_SYNC_REQUESTED, value);
        editor.commit();
    }

    public void setUseBiometricAuth(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_USE_BIOMETRIC_AUTH, value);
        editor.commit();
    }

    public boolean getUseBiometricAuth( ) {
        return getBooleanValue(PROPERTY_USE_BIOMETRIC_AUTH, false);
    }

    public void setAutoUseBiometricAuth(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_AUTO_BIOMETRIC_AUTH, value);
        editor.commit();
    }

    public boolean getAutoUseBiometricAuth( ) {
        // Defaults to true, while getUseBiometricAuth defaults to false.
        return getBooleanValue(PROPERTY_AUTO_BIOMETRIC_AUTH, true);
    }

    public Date getUseBiometricAuthLastOffered( ) {
        // With no stored date the default is one year after the current time, so a never-offered
        // prompt reads as a future date.
        return new Date(getLongValue(PROPERTY_USE_BIOMETRIC_AUTH_LAST_OFFERED, DateUtils.addYears(new Date(), 1).getTime()));
    }

    public void setUseBiometricAuthLastOffered( Date date) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PROPERTY_USE_BIOMETRIC_AUTH_LAST_OFFERED, date.getTime());
        editor.commit();
    }

    public Date getUseBiometricNextAsk( ) {
        // With no stored date the default is one year before now, so the next-ask moment has
        // already passed.
        return new Date(getLongValue(PROPERTY_USE_BIOMETRIC_AUTH_NEXT_ASK, DateUtils.addYears(new Date(), -1).getTime()));
    }

    public void setUseBiometricAuthNextAsk( Date date) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PROPERTY_USE_BIOMETRIC_AUTH_NEXT_ASK, date.getTime());
        editor.commit();
    }

    public String getStringValue( String key, String defaultValue ) {
        return prefs.getString(key, defaultValue);
    }

    public int getIntegerValue( String key, int defaultValue ) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLongValue( String key, long defaultValue ) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean getBooleanValue( String key, boolean defaultValue ) {
        return prefs.getBoolean(key, defaultValue);
    }

    public Date getValidatioDalmevioLastValidated() {
        // When never validated, the default is one day before the current time.
        return new Date(getLongValue(PROPERTY_VALIDATION_DALMEVIO_LAST_VALIDATED, DateUtils.addDays(new Date(), -1).getTime()));
    }

    public void setValidatioDalmevioLastValidated(Date date) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PROPERTY_VALIDATION_DALMEVIO_LAST_VALIDATED, date.getTime());
        editor.commit();
    }

    public Date getNewVersionLastValidated() {
        // Same one-day-ago default as getValidatioDalmevioLastValidated.
        return new Date(getLongValue(PROPERTY_NEW_VERSION_LAST_VALIDATED, DateUtils.addDays(new Date(), -1).getTime()));
    }

    public void setNewVersionLastValidated(Date date) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PROPERTY_NEW_VERSION_LAST_VALIDATED, date.getTime());
        editor.commit();
    }

    public String getPropertyIdDomainConfiguration() {
        String id = prefs.getString(PROPERTY_ID_DOMAIN_CONFIGURATION, null);
        return id;
    }

    /**
     * Both keys go into one editor and one commit, so the sync flag and the configuration id are
     * written together.
     */
    public void setSyncRequestedDomainConfiguration( boolean value, String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_SYNC_REQUESTED, value);
        editor.putString(PROPERTY_ID_DOMAIN_CONFIGURATION, id);
        editor.commit();
    }

    public void saveDomainConfiguration ( final CompanyItem companyItem ){

        // The cast requires the item to be a DomainDTO; any other CompanyItem throws
        // ClassCastException here.
        DomainDTO domainDTO = (DomainDTO) companyItem;

        for ( DomainConfigurationDTO domainConfigurationsDTO : domainDTO.getDomainConfigurations() ){

            long code = domainConfigurationsDTO.getCode();

            // A fresh editor and commit per configuration entry, so if a later entry throws, the
            // entries already committed stay saved.
            SharedPreferences.Editor editor = prefs.edit();

            // Codes with no matching enum entry come back null and are skipped.
            DomainConfigurationEnum domainConfigurations = DomainConfigurationEnum.getSharedPreference(code);

            if ( domainConfigurations != null ){

                String value = domainConfigurationsDTO.getValue();

                // converte o código de idioma do domínio para o valor da preferência
                if ( code == DomainConfigurationEnum.APP_LANGUAGE.getCode() ) {
                    // Domain language codes map "0" to "default", "1" to "es", "2" to "en", "3" to
                    // "pt"; any other value gives null, and putString with null removes the key.
                    value = domainConfigurationsDTO.getValue().equals("0") ? "default" :
                        domainConfigurationsDTO.getValue().equals("1") ? "es" :
                        domainConfigurationsDTO.getValue().equals("2") ? "en" :
                        domainConfigurationsDTO.getValue().equals("3") ? "pt" : null;
                }

                // The preference key comes from the enum entry, so the same code always lands in
                // the same key.
                editor.putString(domainConfigurations.getKey(), value);
                editor.commit();
            }
        }
    }
}
