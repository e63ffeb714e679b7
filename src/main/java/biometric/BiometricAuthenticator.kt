package biometric

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/** Biometric prompt (androidx.biometric) whose success hands back the app's key cipher (DECRYPT with the saved IV of setKey). */
class BiometricAuthenticator private constructor(private val builder: Builder) {

    class Builder(internal val activity: FragmentActivity) {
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
        val status = BiometricManager.from(builder.activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        when (status) {
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> return callback.onBiometricNotSupported()
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> return callback.onBiometricHardwareUnavailable()
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> return callback.onBiometricUnavailable()
            BiometricManager.BIOMETRIC_SUCCESS -> Unit
            else -> return callback.onBiometricInternalError("biometria indisponível ($status)")
        }
        val cipher = try {
            Cipher.getInstance("AES/CBC/PKCS7Padding").apply {
                if (builder.cryptoMode == Cipher.DECRYPT_MODE) init(builder.cryptoMode, secretKey(), IvParameterSpec(builder.iv))
                else init(builder.cryptoMode, secretKey())
            }
        } catch (e: Exception) {
            return callback.onBiometricInternalError(e.message)
        }
        val info = BiometricPrompt.PromptInfo.Builder().setTitle(builder.title).setSubtitle(builder.subtitle)
            .setDescription(builder.description).setNegativeButtonText(builder.negativeButtonText).build()
        BiometricPrompt(builder.activity, ContextCompat.getMainExecutor(builder.activity), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                val authenticated = result.cryptoObject?.cipher
                if (authenticated != null) callback.onBiometricAuthenticated(builder.cryptoMode, authenticated)
                else callback.onBiometricInternalError(null)
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    callback.onBiometricCancelled(builder.cryptoMode)
                } else {
                    callback.onBiometricError(errorCode, errString)
                }
            }

            override fun onAuthenticationFailed() = callback.onBiometricFailed()
        }).authenticate(info, BiometricPrompt.CryptoObject(cipher))
    }

    private fun secretKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(KEY_NAME, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        generator.init(KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setUserAuthenticationRequired(true).build())
        return generator.generateKey()
    }

    private companion object {
        const val KEY_NAME = "dalmevio_biometric"
    }
}
