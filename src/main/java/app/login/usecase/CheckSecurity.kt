/*
 * Gates login on device integrity: when the flow is collected it queries the root, developer-mode
 * and emulator helpers, then emits exactly one outcome. That outcome is an error hint for the
 * first condition found, or success when none applies. The helper calls, the logging and the
 * emission all run on the injected dispatcher through flowOn.
 */
package app.login.usecase

import auth.result.BiometricHint
import auth.result.ErrorCode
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
            // All three probes run on every collection before any branch is chosen, so each helper
            // is called even when an earlier one already reports a problem.
            val isRooted = rootDetectorHelper.isRooted()
            val isDeveloperMode = developerModeHelper.isDeveloperModeEnabled()
            val isEmulator = emulatorDetectorHelper.isEmulator()

            // Branch order sets precedence: a rooted emulator with developer mode on reports only
            // RootedDevice, and only that code is logged.
            when {
                isRooted -> {
                    tracker.logInfo("RootDetected", ErrorCode.DEVICE_IS_ROOTED.code)
                    emit(ErrorOutcome(BiometricHint.RootedDevice))
                }

                isDeveloperMode -> {
                    tracker.logInfo("DeveloperModeDetected", ErrorCode.DEVELOPER_MODE_ON.code)
                    emit(ErrorOutcome(BiometricHint.DeveloperMode))
                }

                isEmulator -> {
                    tracker.logInfo("EmulatorDetected", ErrorCode.RUNNING_IN_EMULATOR.code)
                    emit(ErrorOutcome(BiometricHint.Emulator))
                }

                else -> emit(SuccessOutcome(true))
            }
        }.flowOn(dispatcher)
}
