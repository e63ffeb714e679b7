package app.login.usecase

import app.logging.EventTracker
import auth.result.Outcome
import auth.result.PlayServicesStatus
import com.google.android.gms.common.ConnectionResult
import data.SessionStore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** Checks that Google Play services is present and up to date on the device. */
class SessionStoreUseCase(
    private val sessionStore: SessionStore,
    private val tracker: EventTracker,
    private val dispatcher: CoroutineDispatcher
) : VerifyGooglePlayServicesNeedUpdateUseCase {

    override suspend operator fun invoke(): Flow<Outcome<PlayServicesStatus, PlayServicesStatus>> = flow {
        try {
            val code = sessionStore.isGooglePlayServicesAvailable()
            if (code == ConnectionResult.SUCCESS) {
                emit(Outcome.SuccessOutcome(PlayServicesStatus.PlayServicesOk))
            } else {
                tracker.logInfo("PlayServicesError", code)
                emit(Outcome.SuccessOutcome(PlayServicesStatus.PlayServicesError(code)))
            }
        } catch (e: Exception) {
            tracker.logException("PlayServices", e)
            emit(Outcome.ErrorOutcome(PlayServicesStatus.PlayServicesFailure))
        }
    }.flowOn(dispatcher)
}
