package br.com.dalmevio.android.login

import auth.result.AuthStatus
import auth.result.BiometricEvent
import auth.result.BiometricStage
import auth.result.PlayServicesStatus

/**
 * State of the Login UI.
 */
data class LoginUiState(
    val validating: Boolean = true,
    val loginState: AuthStatus = AuthStatus.StatusIdle,
    val hasProfile: Boolean? = null,
    val googlePlayServicesResult: PlayServicesStatus = PlayServicesStatus.PlayServicesOk,
    val offerBiometricLogin: Boolean = false,
    val biometryStatus: BiometricStage = BiometricStage.StageReset,
    val error: BiometricEvent? = null,
)
