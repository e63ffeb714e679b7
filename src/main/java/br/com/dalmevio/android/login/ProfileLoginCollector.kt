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
            is Outcome.Success -> {

                if (offerBiometric) {
                    model.eventTracker.track(profileResult.data.profileDetail.emailAddress)
                    model.uiState.update {
                        it.copy(
                            loginState = AuthStatus.Authenticated(profileResult.data),
                            offerBiometricLogin = false
                        )
                    }
                } else model.enableBiometric()
                    .collect(ProfileEmitCollector(model, profileResult))
            }

            is Outcome.Error -> {
                if (offerBiometric) {
                    model.disableBiometric().collect { }
                }
                model.uiState.update { it.copy(error = profileResult.reason) }
            }
        }
    }
}
