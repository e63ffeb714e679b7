package auth.result

/** Result of the Play services check (Ok is also the state before the check). */
sealed interface PlayServicesStatus {
    object PlayServicesOk : PlayServicesStatus

    object PlayServicesFailure : PlayServicesStatus

    data class PlayServicesError(val code: Int) : PlayServicesStatus
}
