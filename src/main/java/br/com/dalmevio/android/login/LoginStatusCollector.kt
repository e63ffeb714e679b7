/*
 * Reacts to any incoming outcome, whatever its kind or payload, by looking at the current login
 * state. When the state is idle it runs the profile login with the stored password; otherwise it
 * withdraws the biometric login offer.
 */
package br.com.dalmevio.android.login

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import auth.result.AuthStatus
import auth.result.Outcome

internal class LoginStatusCollector(
    private val model: LoginViewModel,
    private val password: String
) : FlowCollector<Outcome<*, *>> {

    override suspend fun emit(value: Outcome<*, *>) {
        handleState(value)
    }

    private suspend fun handleState(result: Outcome<*, *>) {

        // The state is read at each emit, so the action follows the login state at the moment each
        // outcome arrives.
        val state = model.uiState.value.loginState
        when (state) {
            AuthStatus.StatusIdle -> model.processProfileLogin(password, biometricOffered = true)
            else -> model._uiState.update { it.copy(offerBiometricLogin = false) }
        }
    }
}
