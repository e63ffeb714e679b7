/*
 * Asks the mobile web service whether the user's session is still valid and emits one outcome. It
 * emits InvalidSessionId only when the service returns that return code, and success in every
 * other case. The request arguments are built as soon as invoke is called, while the network call,
 * logging and emission run on the injected dispatcher when the flow is collected.
 */
package app.login.usecase

import auth.result.BiometricSignal
import auth.result.Outcome
import auth.result.Outcome.ErrorOutcome
import auth.result.Outcome.SuccessOutcome
import br.com.dalmevio.android.model.SessionMessage
import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import app.soap.CodeBuilder
import app.soap.CryptoUtils
import app.soap.AppPreferences
import app.sync.MobileWsApi
import br.com.dalmevio.android.type.ReturnCode
import app.logging.EventTracker

class CheckUserSession(
    private val mobileWsApi: MobileWsApi,
    private val sharedPreferenceUtil: AppPreferences,
    private val tracker: EventTracker,
    private val dispatcher: CoroutineDispatcher
) : CheckSessionUseCase {

    override suspend fun invoke(profile: SessionMessage): Flow<Outcome<Boolean, BiometricSignal>> {
        // This runs outside the flow, so flowOn does not move it onto the dispatcher and the catch
        // below does not cover it. The result of CodeBuilder.join is the plaintext that is
        // encrypted with the profile token.
        val rawData = CodeBuilder.join(sharedPreferenceUtil.getSharedKey(), null)
        // The session id is derived only from the profile timestamp.
        val sessionId = CryptoUtils.hashLongToHex(profile.timestamp)
        val encryptedData = CryptoUtils.encrypt(rawData, profile.token)

        return flow {
            try {
                val response = mobileWsApi.synchronizeSessionData(sessionId, encryptedData)
                // A non-successful response is not an invalid session and still emits success.
                if (!response.isSuccessful) {
                    emit(SuccessOutcome(true))
                    return@flow
                }

                val body: ResponseMobileWS? = response.body()
                // A null body or a null r becomes 0, which is then matched like any other return
                // code.
                when (body?.r ?: 0) {
                    ReturnCode.VAL_INVALID_SESSION_ID.code -> {
                        tracker.logInfo(
                            "InvalidSessionId",
                            ReturnCode.VAL_INVALID_SESSION_ID.code
                        )
                        // This is the only path that emits an error.
                        emit(ErrorOutcome(BiometricSignal.InvalidSessionId))
                    }

                    else -> emit(SuccessOutcome(true))
                }
            } catch (e: Exception) {
                // Failures are logged and the session is treated as valid.
                tracker.logException("CheckUserSessionIsValidUseCase", e)
                emit(SuccessOutcome(true))
            }
        }.flowOn(dispatcher)
    }
}
