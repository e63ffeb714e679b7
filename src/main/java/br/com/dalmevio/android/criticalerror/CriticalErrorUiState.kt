package br.com.dalmevio.android.criticalerror

import auth.result.ErrorCode

data class CriticalErrorUiState(
    val criticalErrorState: ErrorCode? = null,
    val message: String? = null,
    val terminateApp: Boolean = false,
    val goToLogin: Boolean = false,
)
