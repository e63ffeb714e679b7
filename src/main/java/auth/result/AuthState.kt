package auth.result

sealed interface AuthState : BiometricEvent {
    object LockoutNone : AuthState

    data class WrongPassword(val tries: Short, val total: Short) : AuthState

    object LockoutTimed : AuthState

    object LockoutPermanent : AuthState
}
