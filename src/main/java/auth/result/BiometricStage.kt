package auth.result

sealed interface BiometricStage {
    object StageIdle : BiometricStage

    object StageStarted : BiometricStage

    object StageSucceeded : BiometricStage

    object StageFailed : BiometricStage

    object StageCanceled : BiometricStage

    object StageLockedOut : BiometricStage

    object StageReset : BiometricStage
}
