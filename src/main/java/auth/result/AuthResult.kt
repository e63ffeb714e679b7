package auth.result

sealed interface AuthResult : BiometricEvent {
    data class Failure(val cause: Exception?) : AuthResult

    object UnknownResult : AuthResult
}
