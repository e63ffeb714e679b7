package auth.result

import br.com.dalmevio.android.model.SessionMessage

sealed class AuthStatus {
    object StatusIdle : AuthStatus()

    object StatusProcessing : AuthStatus()

    object StatusFailed : AuthStatus()

    data class Authenticated(val profile: SessionMessage) : AuthStatus()
}
