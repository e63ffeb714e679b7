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
        val profile = (profileResult as Outcome.Success).data
        model.eventTracker.track(profile.profileDetail.emailAddress)
        val shouldOffer = when (result) {
            is Outcome.Error -> false
            is Outcome.Success -> result.data
        }
        model.uiState.update {
            it.copy(
                offerBiometricLogin = shouldOffer,
                loginState = AuthStatus.Authenticated(profile)
            )
        }
    }
}
