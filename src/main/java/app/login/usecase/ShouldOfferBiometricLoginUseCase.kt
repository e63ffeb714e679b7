package app.login.usecase

import app.helpers.BiometryHelper
import app.soap.SharedPreferenceUtil
import app.util.DateUtils
import auth.result.Outcome
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ShouldOfferBiometricLoginUseCase(
    private val sharedPreferenceUtil: SharedPreferenceUtil,
    private val biometryHelper: BiometryHelper,
    private val dispatcher: CoroutineDispatcher
) : ShouldOfferBiometricLogin {

    override suspend operator fun invoke(): Flow<Outcome.SuccessOutcome<Boolean>> = flow {
        val currentTime = Date().time

        if (!biometryHelper.isAvailable()) {
            emit(Outcome.SuccessOutcome(false))
            return@flow
        }

        if (sharedPreferenceUtil.isBlocked()) {
            emit(Outcome.SuccessOutcome(false))
            return@flow
        }

        if (sharedPreferenceUtil.isOfferPending()) {
            sharedPreferenceUtil.setOfferPending(false)
            sharedPreferenceUtil.setNextOfferDate(DateUtils.addDays(Date(), 2))
            emit(Outcome.SuccessOutcome(true))
            return@flow
        }

        if (currentTime > sharedPreferenceUtil.getNextOfferDate().time) {
            sharedPreferenceUtil.setNextOfferDate(DateUtils.addDays(Date(), 2))
            emit(Outcome.SuccessOutcome(true))
            return@flow
        }

        emit(Outcome.SuccessOutcome(false))

    }.flowOn(dispatcher)
}
