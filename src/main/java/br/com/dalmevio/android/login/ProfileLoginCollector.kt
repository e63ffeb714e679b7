/*
 * Handles the result of a profile login. On success, when biometrics were already offered, it
 * tracks the primary code and sets the authenticated state with no new offer. Otherwise it runs
 * the offer check and lets ProfileEmitCollector finish. On failure it first disables biometric
 * login if biometrics were in play, then stores the error.
 */
package br.com.dalmevio.android.login

import br.com.dalmevio.android.model.SessionMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.update
import auth.result.AuthState
import auth.result.AuthStatus
import auth.result.Outcome

internal class ProfileLoginCollector(
    private val offerBiometric: Boolean,
    private val model: LoginViewModel
) : FlowCollector<Outcome<SessionMessage, AuthState>> {

    override suspend fun emit(value: Outcome<SessionMessage, AuthState>) {
        processLogin(value)
    }


    private suspend fun processLogin(profileResult: Outcome<SessionMessage, AuthState>) {
        when (profileResult) {
            is Outcome.SuccessOutcome -> {

                // When false, both tracking and the state update are deferred until the offer flow
                // emits, because collect suspends until that flow completes.
                if (offerBiometric) {
                    model.tracker.track(profileResult.data.header.primaryCode)
                    model._uiState.update {
                        it.copy(
                            loginState = AuthStatus.Authenticated(profileResult.data),
                            offerBiometricLogin = false
                        )
                    }
                } else model.offerBiometricLoginUseCase()
                    .collect(ProfileEmitCollector(model, profileResult))
            }

            is Outcome.ErrorOutcome -> {
                if (offerBiometric) {
                    // The empty collect is what runs this flow, and the error is only stored after
                    // disabling has finished.
                    model.disableBiometricLoginUseCase().collect { }
                }
                model._uiState.update { it.copy(error = profileResult.reason) }
            }
        }
    }
}
