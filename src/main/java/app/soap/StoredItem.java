/*
 * Declares the stored settings a caller reads and updates for fingerprint use and biometric
 * offers, plus an auto-destroy timeout and a domain configuration id.
 */
package app.soap;

import java.util.Date;

public interface StoredItem {

    Date getFingerprintNextAsk();

    boolean isFingerprintAutoAsk();

    short getAutodestroyTimeout();

    String getDomainConfigurationId();

    void setUseFingerprint(boolean flag);

    boolean isUseFingerprint();

    void setForceBiometricOffer(boolean flag);

    void setFingerprintNextAsk(Date date);

    boolean isForceBiometricOffer();

    void setFingerprintLastOffered(Date date);
}
