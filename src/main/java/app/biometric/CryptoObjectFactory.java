/*
 * Wraps a Cipher in a BiometricPrompt.CryptoObject for the framework prompt.
 */
package app.biometric;

import android.hardware.biometrics.BiometricPrompt;

import javax.crypto.Cipher;

public final class CryptoObjectFactory {

    public static BiometricPrompt.CryptoObject createCryptoObject(Cipher cipher) {
        return new BiometricPrompt.CryptoObject(cipher);
    }
}
