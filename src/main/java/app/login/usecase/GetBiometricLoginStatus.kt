/*
 * Maps device capability and stored preferences to a single BiometricStage. When biometrics are
 * unavailable it gives StageCanceled whatever the preferences say. Otherwise a set use-fingerprint
 * flag gives StageFailed when auto-ask is also set and StageStarted when it is not, and an unset
 * flag gives StageIdle.
 */
package app.login.usecase

import auth.result.BiometricStage
import auth.result.Outcome.SuccessOutcome
import app.soap.AppPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import helper.BiometryHelper

class GetBiometricLoginStatus(
    private val sharedPreferenceUtil: AppPreferences,
    private val biometryHelper: BiometryHelper,
    private val dispatcher: CoroutineDispatcher,
) : GetBiometricStatusUseCase {

    override suspend fun invoke(): Flow<SuccessOutcome<BiometricStage>> = flow {
        when {
            // Availability is checked first, so the preferences are not read at all when
            // biometrics are unavailable.
            biometryHelper.isBiometricAvailable().not() -> emit(SuccessOutcome(BiometricStage.StageCanceled))
            sharedPreferenceUtil.isUseFingerprint() -> {
                when {
                    sharedPreferenceUtil.isFingerprintAutoAsk() -> emit(SuccessOutcome(BiometricStage.StageFailed))
                    else -> emit(SuccessOutcome(BiometricStage.StageStarted))
                }
            }

            else -> emit(SuccessOutcome(BiometricStage.StageIdle))
        }
    }.flowOn(dispatcher)
}
