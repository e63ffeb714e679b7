package app.login.usecase

import auth.result.AuthResult
import auth.result.AuthState
import auth.result.BiometricHint
import auth.result.BiometricSignal
import auth.result.BiometricStage
import auth.result.BlankValue
import auth.result.Outcome
import auth.result.Outcome.SuccessOutcome
import auth.result.PlayServicesStatus
import br.com.dalmevio.android.model.SessionMessage
import javax.crypto.Cipher
import kotlinx.coroutines.flow.Flow

// The login's use cases as the view model and the component see them.

interface SecurityCheck {
    suspend operator fun invoke(): Flow<Outcome<Boolean, BiometricHint>>
}

interface CheckSessionUseCase {
    suspend operator fun invoke(profile: SessionMessage): Flow<Outcome<Boolean, BiometricSignal>>
}

interface GetProfile {
    suspend operator fun invoke(): Flow<Outcome<SessionMessage, BlankValue>>
}

interface LoginProfile {
    suspend operator fun invoke(password: String): Flow<Outcome<SessionMessage, AuthState>>
}

interface ShouldOfferBiometricLogin {
    suspend operator fun invoke(): Flow<SuccessOutcome<Boolean>>
}

interface GetBiometricStatusUseCase {
    suspend operator fun invoke(): Flow<SuccessOutcome<BiometricStage>>
}

interface EnableBiometricUseCase {
    suspend operator fun invoke(cipher: Cipher, value: String): Flow<SuccessOutcome<Boolean>>
}

interface DisableBiometricUseCase {
    suspend operator fun invoke(): Flow<SuccessOutcome<Boolean>>
}

interface GetPasswordUsingBiometry {
    suspend operator fun invoke(cipher: Cipher): Flow<Outcome<String, AuthResult.Failure>>
}

interface VerifyGooglePlayServicesNeedUpdateUseCase {
    suspend operator fun invoke(): Flow<Outcome<PlayServicesStatus, PlayServicesStatus>>
}
