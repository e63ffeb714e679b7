/*
 * Reads the stored profile on the injected dispatcher and emits one outcome: the profile as a
 * success, or an error labelled "profile" when the helper returns null.
 */
package app.login.usecase

import auth.result.BlankValue
import helper.ProfileHelper
import auth.result.Outcome
import br.com.dalmevio.android.model.SessionMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetProfileUseCase(
    private val profileHelper: ProfileHelper,
    private val dispatcher: CoroutineDispatcher
) : GetProfile {

    /**
     * Nothing is read until the flow is collected, and each collection calls getProfile again.
     */
    override suspend operator fun invoke(): Flow<Outcome<SessionMessage, BlankValue>> = flow {
        val profile = profileHelper.getProfile()

        if (profile != null) {
            emit(Outcome.SuccessOutcome(profile))
        } else {
            emit(Outcome.ErrorOutcome(BlankValue("profile")))
        }

    }.flowOn(dispatcher)
}
