/*
 * Maps biometric stage outcomes onto UI state and ignores error outcomes. An idle stage checks the
 * password: a null or blank one records a blank-value error, and any other turns on the biometric
 * login offer. Started, failed and succeeded stages are stored as the biometry status.
 */
package br.com.dalmevio.android.login

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import auth.result.BiometricStage
import auth.result.BlankValue
import auth.result.Outcome

class SecurityResultCollector(
    private val password: String?,
    private val model: LoginViewModel
) : FlowCollector<Outcome<BiometricStage, *>> {
    override suspend fun emit(value: Outcome<BiometricStage, *>) {
        handleResult(value)
    }

    private fun handleResult(result: Outcome<BiometricStage, *>) {
        if (result is Outcome.SuccessOutcome) {
            when (result.data) {
                is BiometricStage.StageIdle -> {
                    if (password.isNullOrBlank()) {
                        model._uiState.update { it.copy(error = BlankValue("password")) }
                    } else {
                        model._uiState.update { it.copy(offerBiometricLogin = true) }
                    }
                }

                // These three stages are copied into biometryStatus as they are. Any other stage,
                // such as reset, leaves the state unchanged.
                BiometricStage.StageStarted, BiometricStage.StageFailed, BiometricStage.StageSucceeded -> {
                    val stage = result.data
                    model._uiState.update { it.copy(biometryStatus = stage) }
                }

                else -> Unit
            }
        }
    }
}
