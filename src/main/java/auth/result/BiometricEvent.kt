package auth.result

/** Any event the login screen reacts to (the state's error slot). */
sealed interface BiometricEvent
