/*
 * Declares listener methods for a fingerprint session's progress, success with its mode and
 * Cipher, help, errors, failures and dismissal.
 */
package app.biometric;

import javax.crypto.Cipher;

public interface BiometricCallback {
    void onAcquired();
    void onStarted();
    void onSucceeded(int modo, Cipher cipher);

    void onHelp(int helpId, CharSequence helpString);
    void onError(int errorId, CharSequence errString);
    void onFailed();

    void onReset();
    void onMessage(String message);
    void onDismissed(int modo);
    void onLockout();
}
