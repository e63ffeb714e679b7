package app.login.usecase

import auth.result.BiometricHint
import auth.result.Outcome
import auth.result.Outcome.ErrorOutcome
import auth.result.Outcome.SuccessOutcome
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tracking.EventTracker
import helper.DeveloperModeHelper
import helper.EmulatorDetectorHelper
import helper.RootDetectorHelper

class CheckSecurity(
    private val rootDetectorHelper: RootDetectorHelper,
    private val developerModeHelper: DeveloperModeHelper,
    private val emulatorDetectorHelper: EmulatorDetectorHelper,
    private val tracker: EventTracker,
    private val dispatcher: CoroutineDispatcher,
) : SecurityCheck {

    override suspend fun invoke(): Flow<Outcome<Boolean, BiometricHint>> =
        flow {
            val isRooted = rootDetectorHelper.isRooted()
            val isDeveloperMode = developerModeHelper.isDeveloperModeEnabled()
            val isEmulator = emulatorDetectorHelper.isEmulator()

            when {
                isRooted -> {
                    tracker.track("RootDetected", 600)
                    emit(ErrorOutcome(BiometricHint.RootDetected))
                }

                isDeveloperMode -> {
                    tracker.track("DeveloperModeDetected", 601)
                    emit(ErrorOutcome(BiometricHint.DeveloperModeDetected))
                }

                isEmulator -> {
                    tracker.track("EmulatorDetected", 602)
                    emit(ErrorOutcome(BiometricHint.EmulatorDetected))
                }

                else -> emit(SuccessOutcome(true))
            }
        }.flowOn(dispatcher)
}
