/*
 * Decides whether to offer biometric login and emits one true or false on the dispatcher.
 * Unavailable biometry or a blocked state gives false before anything else is checked. A pending
 * forced offer, or a next-ask time already passed, gives true and moves the next ask two days
 * ahead, so an unforced offer comes at most once in two days.
 */
package app.login.usecase

import app.soap.AppPreferences
import helper.BiometryHelper
import org.apache.commons.lang3.time.DateUtils
import auth.result.Outcome
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ShouldOfferBiometricLoginUseCase(
    private val sharedPreferenceUtil: AppPreferences,
    private val biometryHelper: BiometryHelper,
    private val dispatcher: CoroutineDispatcher
) : ShouldOfferBiometricLogin {

    override suspend operator fun invoke(): Flow<Outcome.SuccessOutcome<Boolean>> = flow {
        // The time is taken once before the checks, so a next-ask time equal to it still gives
        // false.
        val currentTime = Date().time

        if (!biometryHelper.isBiometricAvailable()) {
            emit(Outcome.SuccessOutcome(false))
            return@flow
        }

        if (sharedPreferenceUtil.isBlocked()) {
            emit(Outcome.SuccessOutcome(false))
            return@flow
        }

        if (sharedPreferenceUtil.isForceBiometricOffer()) {
            // The flag is cleared at once, so a forced offer yields true on this call only.
            sharedPreferenceUtil.setForceBiometricOffer(false)
            sharedPreferenceUtil.setFingerprintNextAsk(DateUtils.addDays(Date(), 2))
            emit(Outcome.SuccessOutcome(true))
            return@flow
        }

        if (currentTime > sharedPreferenceUtil.getFingerprintNextAsk().time) {
            sharedPreferenceUtil.setFingerprintNextAsk(DateUtils.addDays(Date(), 2))
            emit(Outcome.SuccessOutcome(true))
            return@flow
        }

        emit(Outcome.SuccessOutcome(false))

    }.flowOn(dispatcher)
}
