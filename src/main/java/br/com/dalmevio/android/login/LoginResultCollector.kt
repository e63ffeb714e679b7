package br.com.dalmevio.android.login

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import result.AuthError
import auth.result.BiometricStage
import auth.result.Outcome

internal class LoginResultCollector(
    private val model: LoginViewModel
) : FlowCollector<Outcome<String, AuthError>> {

    override suspend fun emit(value: Outcome<String, AuthError>) {
        handleResult(value)
    }

    private suspend fun handleResult(result: Outcome<String, AuthError>) {
        when (result) {
            is Outcome.Success -> model.startLogin(result.data, shouldPrompt = true)
            is Outcome.Error -> when (result.reason) {
                is AuthError.Failure -> model.uiState.update {
                    it.copy(
                        biometryStatus = BiometricStage.StageIdle,
                        error = result.reason
                    )
                }

                else -> model.uiState.update {
                    it.copy(
                        biometryStatus = BiometricStage.StageReset,
                        error = result.reason
                    )
                }
            }
        }
    }
}
