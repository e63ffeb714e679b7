package app.logging

/** The app's event tracker (one class for the callers' analytics./tracking./x0. names); LoggingBridge implements it. */
interface EventTracker {
    suspend fun logInfo(mensagem: String, code: Int)

    suspend fun logError(mensagem: String)

    suspend fun logException(mensagem: String, ex: Exception)

    suspend fun track(email: String)

    suspend fun track(action: String, webErrorEvent: WebErrorEvent)
}

data class WebErrorEvent(val url: String, val errorCode: Int, val errorDescription: String)
