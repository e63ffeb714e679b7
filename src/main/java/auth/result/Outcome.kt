package auth.result

sealed interface Outcome<out T, out E> {
    data class SuccessOutcome<out T>(val data: T) : Outcome<T, Nothing>

    data class ErrorOutcome<out E>(val reason: E) : Outcome<Nothing, E>

    fun getOrNull(): T? = (this as? SuccessOutcome<T>)?.data

    fun getOrElse(onError: (E) -> @UnsafeVariance T): T = when (this) {
        is SuccessOutcome -> data
        is ErrorOutcome -> onError(reason)
    }
}
