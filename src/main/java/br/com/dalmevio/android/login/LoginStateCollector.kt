/*
 * Renders each LoginUiState from the view model onto LoginActivity, in a fixed order: progress
 * visibility, the missing-profile wizard, the biometric stage, the biometric offer, any error, the
 * login status and the Play Services check. Several steps call back into the view model
 * (lockBiometry, clearHint, sessionIdValidation), and the states those calls produce pass through
 * this collector again.
 */
package br.com.dalmevio.android.login

import androidx.activity.result.launch
import auth.result.AuthResult
import auth.result.AuthState
import auth.result.AuthStatus
import auth.result.BiometricHint
import auth.result.BiometricSignal
import auth.result.BiometricStage
import auth.result.CryptoMode
import auth.result.ErrorCode
import auth.result.PlayServicesStatus
import br.com.unipassbra.android.R
import kotlinx.coroutines.flow.FlowCollector

class LoginStateCollector(private val activity: LoginActivity) : FlowCollector<LoginUiState> {

    override suspend fun emit(state: LoginUiState) {
        val status = state.loginState
        // During StatusProcessing the progress visibility is left as it was.
        if (status != AuthStatus.StatusProcessing) {
            activity.setLoginProgressVisible(state.validating)
        }
        // A null hasProfile means the answer is not known yet, and only an explicit false shows
        // the warning and launches the wizard.
        state.hasProfile?.let {
            if (!it) {
                val message = activity.getString(R.string.app_without_user_warning_message)
                activity.showToast(message)
                activity.resultLauncher.launch()
            }
        }
        when (state.biometryStatus) {
            BiometricStage.StageStarted -> {
                activity.passwordDialog.setBioLoginEnabled(true)
            }
            // Both this stage and StageSucceeded start a decrypt prompt and then call
            // lockBiometry, and this one also re-enables the keypad's biometric button.
            BiometricStage.StageFailed -> {
                activity.passwordDialog.setBioLoginEnabled(true)
                activity.startBiometricAuth(CryptoMode.DECRYPT)
                activity.viewModel.lockBiometry()
            }
            BiometricStage.StageSucceeded -> {
                activity.startBiometricAuth(CryptoMode.DECRYPT)
                activity.viewModel.lockBiometry()
            }
            BiometricStage.StageIdle -> {
                activity.passwordDialog.setBioLoginEnabled(false)
            }
            BiometricStage.StageLockedOut -> {
            }
            BiometricStage.StageReset -> {
            }
            BiometricStage.StageCanceled -> {
                activity.passwordDialog.setBioLoginEnabled(false)

            }
        }
        // At idle the offer is shown on its own, while during processing it takes the place of
        // navigation, as handled below.
        if (state.offerBiometricLogin && status == AuthStatus.StatusIdle) {
            activity.showBiometricOfferDialog()
        }
        state.error?.let { authError ->
            when (authError) {
                is AuthState -> {
                    activity.handleLoginError(authError)
                }
                is BiometricHint -> {
                    activity.handleSecurityStatus(authError)
                }
                is BiometricSignal -> {
                    activity.handleAppState(authError)
                }
                is AuthResult -> {
                    activity.showAuthError(authError)
                }
            }
            // The error is cleared only after its handler has run, so it is acted on for this
            // emission.
            activity.viewModel.clearHint()
        }
        when (status) {
            AuthStatus.StatusIdle -> Unit
            AuthStatus.StatusProcessing -> {
                // While an offer is pending, the screen stays on login to show it instead of going
                // to the main screen.
                if (state.offerBiometricLogin) {
                    activity.showBiometricOfferDialog()
                } else {
                    activity.navigateToMain()
                }
            }

            AuthStatus.StatusFailed -> {
            }

            is AuthStatus.Authenticated -> {
                // An authenticated profile is sent to session validation before any navigation.
                activity.viewModel.sessionIdValidation(status.profile)

            }
        }
        when (val playServicesResult = state.googlePlayServicesResult) {
            PlayServicesStatus.PlayServicesOk -> Unit
            is PlayServicesStatus.PlayServicesFailure -> {
                activity.launchCriticalErrorActivity(ErrorCode.GOOGLEPLAY_SERVICES_ERROR)
            }

            is PlayServicesStatus.PlayServicesError -> {
                // The Play Services error code goes through as the extra code, while
                // PlayServicesFailure carries none and uses the default 0.
                activity.launchCriticalErrorActivity(
                    ErrorCode.GOOGLEPLAY_SERVICES_ERROR,
                    playServicesResult.code
                )
            }
        }
    }

}
