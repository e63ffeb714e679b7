package biometric

import javax.crypto.Cipher

/** What the screen hears from BiometricAuthenticator. */
interface BiometricCallback {
    fun onBiometricAuthenticated(mode: Int, cipher: Cipher)
    fun onBiometricError(errorCode: Int, errString: CharSequence)
    fun onBiometricHelp(helpMsgId: Int, help: CharSequence?)
    fun onBiometricFailed()
    fun onBiometricCancelled(mode: Int)
    fun onBiometricHardwareUnavailable()
    fun onBiometricUnavailable()
    fun onBiometricNotSupported()
    fun onBiometricPermissionDenied()
    fun onBiometricInternalError(s: String?)
}
