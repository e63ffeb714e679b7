/*
 * Turns the given Cipher into the stored password by decrypting the token from the registry
 * settings, and emits it as a success, all on the injected dispatcher. Any exception is logged,
 * the disable-biometric flow is run, and a failure wrapping the exception is emitted.
 */
package app.login.usecase

import app.profile.AppRegistry
import app.soap.CryptoUtils
import app.logging.EventTracker
import auth.result.AuthResult
import auth.result.Outcome
import javax.crypto.Cipher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetPasswordUsingBiometryUseCase(
    private val applicationBLL: AppRegistry,
    private val disableBiometricLoginUseCase: DisableBiometricUseCase,
    private val tracker: EventTracker,
    private val dispatcher: CoroutineDispatcher
) : GetPasswordUsingBiometry {

    override suspend operator fun invoke(cipher: Cipher): Flow<Outcome<String, AuthResult.Failure>> = flow {
        try {
            val decryptedPass = CryptoUtils.decryptFinal(cipher, applicationBLL.getSettings().token)
            emit(Outcome.SuccessOutcome(decryptedPass))
        } catch (e: Exception) {
            tracker.logException("Biometry", e)
            // collect() runs the disable flow to its end before the failure is emitted, so that
            // work is finished when the caller sees the error.
            disableBiometricLoginUseCase().collect()
            emit(Outcome.ErrorOutcome(AuthResult.Failure(e)))
        }
    }.flowOn(dispatcher)
}
