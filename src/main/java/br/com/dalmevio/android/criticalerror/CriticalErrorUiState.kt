/*
 * Immutable screen state that the view model copies; the defaults describe an unknown error with
 * no message and no pending navigation.
 */
package br.com.dalmevio.android.criticalerror

import auth.result.ErrorCode

data class CriticalErrorUiState(
    val criticalErrorState: ErrorCode = ErrorCode.UNKNOWN_ERROR,
    val message: String = "",
    val terminateApp: Boolean = false,
    val goToLogin: Boolean = false,
)
