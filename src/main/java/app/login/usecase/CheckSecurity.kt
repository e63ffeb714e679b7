package app.login.usecase

import auth.result.BiometricHint
import auth.result.Outcome
import auth.result.Outcome.ErrorOutcome
import auth.result.Outcome.SuccessOutcome
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import app.logging.EventTracker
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
                    tracker.logInfo("RootDetected", 600)
                    emit(ErrorOutcome(BiometricHint.RootedDevice))
                }

                isDeveloperMode -> {
                    tracker.logInfo("DeveloperModeDetected", 601)
                    emit(ErrorOutcome(BiometricHint.DeveloperMode))
                }

                isEmulator -> {
                    tracker.logInfo("EmulatorDetected", 602)
                    emit(ErrorOutcome(BiometricHint.Emulator))
                }

                else -> emit(SuccessOutcome(true))
            }
        }.flowOn(dispatcher)
}
