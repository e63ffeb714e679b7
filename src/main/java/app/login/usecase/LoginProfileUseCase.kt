/*
 * Checks a password against the stored profile and keeps the failed-attempt record on the session
 * itself: mode counts wrong tries and tags holds a digest of each distinct wrong password. A
 * success clears that record. A failure reports the count, returns LockoutPermanent for a repeated
 * wrong password, or, once the count reaches the preference limit, deletes the profile and runs
 * the biometric-disable flow.
 */
package app.login.usecase

import app.soap.AppConstants
import app.soap.AppPreferences
import auth.result.AuthState
import auth.result.BlankValue
import helper.ProfileHelper
import auth.result.Outcome
import br.com.dalmevio.android.model.SessionMessage
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class LoginProfileUseCase(
    private val profileHelper: ProfileHelper,
    private val sharedPreferenceUtil: AppPreferences,
    private val disableBiometricLoginUseCase: DisableBiometricUseCase,
    private val dispatcher: CoroutineDispatcher
) : LoginProfile {

    private fun resetWrongAttempts(session: SessionMessage) {
        // Saves only when a nonzero count exists, clearing both the counter and the stored
        // digests.
        if (session.mode != 0.toShort()) {
            session.mode = 0
            session.tags.clear()
            session.tags = session.tags
            profileHelper.save(session)
        }
    }

    private fun attemptDigest(password: String, session: SessionMessage): String {
        // Salting with the session id ties each digest to this profile: id 7 and password abc hash
        // "7:abc", which is written out as 64 lowercase hex characters.
        val digest = MessageDigest.getInstance("SHA-256").digest("${session.id}:$password".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * A wrong password that is already recorded returns LockoutPermanent without counting another
     * attempt or saving.
     */
    private suspend fun processWrongPassword(password: String, session: SessionMessage): AuthState = if (session.tags.contains(attemptDigest(password, session))) {
        AuthState.LockoutPermanent
    } else {
        session.tags.add(attemptDigest(password, session))
        session.mode++
        profileHelper.save(session)

        val maxAttempts = sharedPreferenceUtil.getAutodestroyTimeout()

        // With a limit of 3, the first two distinct wrong passwords give WrongPassword(1, 3) and
        // WrongPassword(2, 3), and the third reaches 3 and deletes the profile.
        if (session.mode < maxAttempts) {
            AuthState.WrongPassword(session.mode, maxAttempts)
        } else {
            profileHelper.delete(session)
            // first() waits only for the disable flow's first value before LockoutNone is
            // returned.
            disableBiometricLoginUseCase().first()
            AuthState.LockoutNone
        }
    }

    private fun isValidPassword(password: String): Boolean = password.isNotBlank() && password.length >= AppConstants.MIN_PASSWORD_LENGTH

    override suspend operator fun invoke(password: String): Flow<Outcome<SessionMessage, AuthState>> = flow {
        val session = profileHelper.getProfile()
        // A missing profile is reported as LockoutTimed before the password is examined.
        if (session == null) {
            emit(Outcome.ErrorOutcome(AuthState.LockoutTimed))
            return@flow
        }
        if (!isValidPassword(password)) {
            emit(Outcome.ErrorOutcome(BlankValue("password")))
            return@flow
        }

        // Trimming comes after validation, so the length check counts padding spaces, while login
        // and the digest use the trimmed form.
        val finalPass = password.trim { it <= ' ' }
        val result = profileHelper.login(session.id, finalPass)

        if (result != null) {
            // The login result, not the earlier session, is the one that is reset and emitted.
            resetWrongAttempts(result)
            emit(Outcome.SuccessOutcome(result))
        } else {
            emit(Outcome.ErrorOutcome(processWrongPassword(finalPass, session)))
        }
    }.flowOn(dispatcher)
}
