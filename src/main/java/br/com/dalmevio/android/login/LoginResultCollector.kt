/*
 * Handles the outcome of a credential login. A success hands the returned string to the view
 * model's profile login, marking biometrics as already offered. An error updates the biometry
 * stage and stores the reason as the error to display.
 */
package br.com.dalmevio.android.login

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import auth.result.AuthResult
import auth.result.BiometricStage
import auth.result.Outcome

internal class LoginResultCollector(
    private val model: LoginViewModel
) : FlowCollector<Outcome<String, AuthResult.Failure>> {

    override suspend fun emit(value: Outcome<String, AuthResult.Failure>) {
        handleResult(value)
    }

    private suspend fun handleResult(result: Outcome<String, AuthResult.Failure>) {
        // Error reasons are checked again by type. A Failure sets the biometry stage to idle, and
        // any other reason sets it to reset; both keep the reason as the error.
        when (result) {
            is Outcome.SuccessOutcome -> model.processProfileLogin(result.data, biometricOffered = true)
            is Outcome.ErrorOutcome -> when (result.reason) {
                is AuthResult.Failure -> model._uiState.update {
                    it.copy(
                        biometryStatus = BiometricStage.StageIdle,
                        error = result.reason
                    )
                }

                else -> model._uiState.update {
                    it.copy(
                        biometryStatus = BiometricStage.StageReset,
                        error = result.reason
                    )
                }
            }
        }
    }
}
