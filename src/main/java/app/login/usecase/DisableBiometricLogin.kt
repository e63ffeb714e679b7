/*
 * Turns biometric login off by clearing the fingerprint-use flag and setting the
 * biometric-disabled flag. Both writes happen only when the flow is collected, on the given
 * dispatcher, and the flow then always emits success.
 */
package app.login.usecase

import auth.result.Outcome.SuccessOutcome
import app.soap.AppPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class DisableBiometricLogin(
    private val sharedPreferenceUtil: AppPreferences,
    private val dispatcher: CoroutineDispatcher
) : DisableBiometricUseCase {

    override suspend fun invoke(): Flow<SuccessOutcome<Boolean>> = flow {
        sharedPreferenceUtil.setUseFingerprint(false)
        sharedPreferenceUtil.setBiometricDisabled(true)
        emit(SuccessOutcome(true))
    }.flowOn(dispatcher)
}
