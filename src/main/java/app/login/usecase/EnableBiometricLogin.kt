/*
 * Enables biometric login by encrypting the given value with a caller-supplied Cipher and storing
 * the ciphertext and the cipher's IV in the registry settings, then marking fingerprint use in
 * preferences. An empty value changes nothing and emits false.
 */
package app.login.usecase

import auth.result.Outcome.SuccessOutcome
import app.profile.AppRegistry
import app.soap.CryptoUtils
import app.soap.AppPreferences
import java.util.Date
import javax.crypto.Cipher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class EnableBiometricLogin(
    private val sharedPreferenceUtil: AppPreferences,
    private val applicationBLL: AppRegistry,
    private val dispatcher: CoroutineDispatcher
) : EnableBiometricUseCase {

    override suspend fun invoke(cipher: Cipher, value: String): Flow<SuccessOutcome<Boolean>> = flow {
        if (value.isNotEmpty()) {
            val token = CryptoUtils.encryptToBytes(cipher, value)
            val applicationSettings = applicationBLL.getSettings()
            applicationSettings.setToken(token)
            // The IV is read after encryption, so the stored IV is the one the token was produced
            // with, and decrypting the token later needs it.
            applicationSettings.setKey(cipher.iv)
            applicationBLL.saveSettings(applicationSettings)
            sharedPreferenceUtil.setUseFingerprint(true)
            // Records the current time as the moment fingerprint login was last offered.
            sharedPreferenceUtil.setFingerprintLastOffered(Date())
            emit(SuccessOutcome(true))
        } else {
            emit(SuccessOutcome(false))
        }
    }.flowOn(dispatcher)
}
