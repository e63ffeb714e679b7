/*
 * Turns a numeric error code and an optional Google Play services result code into state for a
 * critical-error screen, and signals a return to login when the error is dismissed. processError
 * resolves the code in a coroutine on the main dispatcher under the model's own job. It picks a
 * message only for Play services errors and pushes both values into a StateFlow that the screen
 * observes as LiveData. dismissError reads the type stored by the last finished processError run,
 * and every branch sets goToLogin.
 */
package br.com.dalmevio.android.criticalerror

import auth.result.ErrorCode
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.logging.EventTracker
import data.MessageHelper

@HiltViewModel
class CriticalErrorDalmevioViewModel @Inject constructor(
    private val messageHelper: MessageHelper,
    private val tracker: EventTracker
) : ViewModel(), CoroutineScope {

    /**
     * The getter reads job on each access, so job, declared below, is already set by the time any
     * launch asks for the context.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val job = Job()

    private val state = MutableStateFlow(CriticalErrorUiState())
    val uiState: LiveData<CriticalErrorUiState> = state.asLiveData()

    /**
     * This starts as UNKNOWN_ERROR, so calling dismissError before processError still takes the
     * else branch to login.
     */
    private var errorType: ErrorCode = ErrorCode.UNKNOWN_ERROR

    fun dismissError() {
        when (errorType) {
            ErrorCode.DEVELOPER_MODE_ON -> {
                state.update { it.copy(goToLogin = true) }
            }
            ErrorCode.RUNNING_IN_EMULATOR -> {
                state.update { it.copy(goToLogin = true) }
            }
            ErrorCode.DEVICE_IS_ROOTED -> {
                state.update { it.copy(goToLogin = true) }
            }
            ErrorCode.INVALID_SESSION_ID -> {
                state.update { it.copy(goToLogin = true) }
            }
            else -> {
                state.update { it.copy(goToLogin = true) }
            }
        }
    }

    fun processError(errorCode: Int?, googlePlayResultCode: Int?) {

        launch {

            // A code with no entry in the map falls back to UNKNOWN_ERROR.
            errorType = ErrorCode.getCodeMap()[errorCode] as ErrorCode? ?: ErrorCode.UNKNOWN_ERROR
            // Only a GOOGLEPLAY_SERVICES_ERROR with a non-success result gets a message.
            // SERVICE_DISABLED picks the enable text, other user-resolvable codes get the update
            // text, and the rest get the unrecoverable text; every other case leaves the message
            // empty.
            val errMessage =
                if (errorType == ErrorCode.GOOGLEPLAY_SERVICES_ERROR && googlePlayResultCode != null && googlePlayResultCode != ConnectionResult.SUCCESS) {
                    if (GoogleApiAvailability.getInstance().isUserResolvableError(googlePlayResultCode)) {
                        if (googlePlayResultCode == ConnectionResult.SERVICE_DISABLED) {
                            messageHelper["error_play_services_recoverable_enable"]
                        } else {
                            messageHelper["error_play_services_recoverable_update"]
                        }
                    } else {
                        messageHelper["error_play_services_unrecoverable"]
                    }
                } else {
                    ""
                }


            state.update {
                it.copy(criticalErrorState = errorType, message = errMessage)
            }
        }
    }
}
