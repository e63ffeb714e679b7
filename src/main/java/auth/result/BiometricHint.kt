package auth.result

sealed interface BiometricHint : BiometricEvent {
    object RootedDevice : BiometricHint

    object DeveloperMode : BiometricHint

    object Emulator : BiometricHint

    object PlayServicesUnavailable : BiometricHint

    object InvalidSession : BiometricHint
}
