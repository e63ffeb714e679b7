package app.login.usecase

import app.helpers.ProfileHelper
import auth.result.MissingField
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

    override suspend operator fun invoke(): Flow<Outcome<SessionMessage, MissingField>> = flow {
        val profile = profileHelper.getProfile()

        if (profile != null) {
            emit(Outcome.SuccessOutcome(profile))
        } else {
            emit(Outcome.ErrorOutcome(MissingField("profile")))
        }

    }.flowOn(dispatcher)
}
