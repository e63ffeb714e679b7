/*
 * Turns each biometric status outcome into a login view model UI state update. A success stops
 * validation and moves the login into processing. An error stops validation, returns the login to
 * idle and keeps the reason as the displayed error.
 */
package br.com.dalmevio.android.login

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import auth.result.AuthStatus
import auth.result.BiometricSignal
import auth.result.Outcome

internal class BiometricStatusCollector(
    private val model: LoginViewModel
) : FlowCollector<Outcome<Boolean, BiometricSignal>> {

    override suspend fun emit(value: Outcome<Boolean, BiometricSignal>) {
        handleStatus(value)
    }

    private suspend fun handleStatus(result: Outcome<Boolean, BiometricSignal>) {
        // The success payload is never read; only the kind of outcome decides the new state.
        when (result) {
            is Outcome.SuccessOutcome -> model._uiState.update {
                it.copy(
                    validating = false,
                    loginState = AuthStatus.StatusProcessing
                )
            }

            is Outcome.ErrorOutcome -> model._uiState.update {
                it.copy(
                    validating = false,
                    loginState = AuthStatus.StatusIdle,
                    error = result.reason
                )
            }
        }
    }
}
