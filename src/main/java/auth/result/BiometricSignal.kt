package auth.result

sealed interface BiometricSignal : BiometricEvent {
    object InvalidSessionId : BiometricSignal
}
