package auth.result

object NoAuthEvent : BiometricEvent, AuthResult, AuthState, BiometricSignal
