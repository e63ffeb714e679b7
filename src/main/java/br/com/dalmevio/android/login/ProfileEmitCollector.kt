/*
 * Finishes a successful profile login once the biometric offer check has answered. It tracks the
 * profile's primary code, then publishes the authenticated state together with whether to offer
 * biometric login.
 */
package br.com.dalmevio.android.login

import br.com.dalmevio.android.model.SessionMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import auth.result.AuthState
import auth.result.AuthStatus
import auth.result.Outcome

internal class ProfileEmitCollector(
    private val model: LoginViewModel,
    private val profileResult: Outcome<SessionMessage, AuthState>
) : FlowCollector<Outcome<Boolean, *>> {
    override suspend fun emit(value: Outcome<Boolean, *>) {
        emitProfileState(value)
    }

    private suspend fun emitProfileState(result: Outcome<Boolean, *>) {
        // profileResult must be a success or this cast throws; ProfileLoginCollector only builds
        // this collector from its success branch.
        val profile = (profileResult as Outcome.SuccessOutcome).data
        model.tracker.track(profile.header.primaryCode)
        val shouldOffer = when (result) {
            is Outcome.ErrorOutcome -> false
            is Outcome.SuccessOutcome -> result.data
        }
        // shouldOffer is false when the offer check failed, and otherwise is the Boolean the check
        // returned.
        model._uiState.update {
            it.copy(
                offerBiometricLogin = shouldOffer,
                loginState = AuthStatus.Authenticated(profile)
            )
        }
    }
}
