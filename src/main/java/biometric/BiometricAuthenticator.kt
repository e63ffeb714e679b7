package biometric

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import app.biometric.CipherHelper
import app.biometric.CryptoObjectFactory
import app.biometric.FingerprintAuthenticator
import app.biometric.PromptBuilderFactory
import javax.crypto.Cipher

/**
 * The biometric prompt (MainActivity's BiometricPromptDialog) on app.biometric: CipherHelper's keystore cipher (DECRYPT with
 * the saved IV given to setKey), the system prompt from Android 9 on, FingerprintAuthenticator's bottom sheet before it.
 */
class BiometricAuthenticator private constructor(builder: Builder) : FingerprintAuthenticator() {

    private val cryptoMode = builder.cryptoMode
    private val iv = builder.iv

    init {
        context = builder.context
        title = builder.title
        subtitle = builder.subtitle
        description = builder.description
        negativeButtonText = builder.negativeButtonText
    }

    class Builder(internal val context: Context) {
        internal var title = ""
        internal var subtitle = ""
        internal var description = ""
        internal var negativeButtonText = ""
        internal var cryptoMode = Cipher.ENCRYPT_MODE
        internal var iv: ByteArray? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setSubtitle(subtitle: String) = apply { this.subtitle = subtitle }
        fun setDescription(description: String) = apply { this.description = description }
        fun setNegativeButtonText(text: String) = apply { this.negativeButtonText = text }
        fun setCryptoMode(mode: Int) = apply { this.cryptoMode = mode }
        fun setKey(iv: ByteArray?) = apply { this.iv = iv }
        fun build() = BiometricAuthenticator(this)
    }

    fun authenticate(callback: BiometricCallback) {
        when {
            !CipherHelper.isSupported() -> return callback.onBiometricNotSupported()
            !CipherHelper.hasUseFingerprintPermission(context) -> return callback.onBiometricPermissionDenied()
            !CipherHelper.isHardwareDetected(context) -> return callback.onBiometricHardwareUnavailable()
            !CipherHelper.hasEnrolledFingerprints(context) -> return callback.onBiometricUnavailable()
        }
        try {
            if (CipherHelper.isApi28OrLater()) displayBiometricPrompt(callback)
            else authenticate(FingerprintListener(callback), cryptoMode, iv)
        } catch (e: RuntimeException) {
            callback.onBiometricInternalError(e.message)
        }
    }

    private fun displayBiometricPrompt(callback: BiometricCallback) {
        if (!CipherHelper.initCipher(cryptoMode, iv)) return
        val cipher = CipherHelper.cipher // the prompt's CryptoObject: unlocked by the accepted biometric
        val executor = context.mainExecutor
        PromptBuilderFactory.createPromptBuilder(context).setTitle(title).setSubtitle(subtitle).setDescription(description)
            .setNegativeButton(negativeButtonText, executor) { _, _ -> callback.onBiometricCancelled(cryptoMode) }
            .build()
            .authenticate(CryptoObjectFactory.createCryptoObject(cipher), CancellationSignal(), executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) =
                        callback.onBiometricAuthenticated(cryptoMode, cipher)

                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
                        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) callback.onBiometricCancelled(cryptoMode)
                        else callback.onBiometricError(errorCode, errString)

                    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) = callback.onBiometricHelp(helpCode, helpString)

                    override fun onAuthenticationFailed() = callback.onBiometricFailed()
                })
    }

    /** FingerprintAuthenticator's callback (before Android 9) heard as the screen's. */
    private inner class FingerprintListener(private val callback: BiometricCallback) : app.biometric.BiometricCallback {
        override fun onSucceeded(mode: Int, cipher: Cipher) = callback.onBiometricAuthenticated(mode, cipher)
        override fun onHelp(helpId: Int, helpString: CharSequence) = callback.onBiometricHelp(helpId, helpString)
        override fun onError(errorId: Int, errString: CharSequence) = callback.onBiometricError(errorId, errString)
        override fun onFailed() = callback.onBiometricFailed()
        override fun onDismissed(mode: Int) = callback.onBiometricCancelled(cryptoMode) // the sheet's cancel button passes 0
        override fun onAcquired() {}
        override fun onStarted() {}
        override fun onReset() {}
        override fun onMessage(message: String) {}
        override fun onLockout() {}
    }
}
