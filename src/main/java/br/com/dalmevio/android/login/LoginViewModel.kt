/*
 * Backs a login screen with one LoginUiState flow that every public action updates, either
 * directly or by launching a use case in viewModelScope. Some actions collect the use case's flow
 * into a collector object that is given this view model. On creation it runs the security and Play
 * Services checks. Only if both pass does it load the profile and the biometric status. profileId
 * is shared state, set only when loadProfile succeeds.
 */
package br.com.dalmevio.android.login

import app.logging.EventTracker
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.dalmevio.android.model.SessionMessage
import auth.result.PlayServicesStatus
import helper.ProfileHelper
import javax.crypto.Cipher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import auth.result.AuthStatus
import auth.result.BiometricStage
import auth.result.Outcome.ErrorOutcome
import auth.result.Outcome.SuccessOutcome
import app.login.usecase.CheckSessionUseCase
import app.login.usecase.DisableBiometricUseCase
import app.login.usecase.EnableBiometricUseCase
import app.login.usecase.GetBiometricStatusUseCase
import app.login.usecase.GetPasswordUsingBiometry
import app.login.usecase.GetProfile
import app.login.usecase.LoginProfile
import app.login.usecase.ShouldOfferBiometricLogin
import app.login.usecase.SecurityCheck
import app.login.usecase.VerifyGooglePlayServicesNeedUpdateUseCase

/**
 * All dependencies come through the constructor; the three internal ones, and _uiState, are
 * visible to any code in the same module.
 */
class LoginViewModel(
    private val checkUserSessionIsValid: CheckSessionUseCase,
    private val checkSecurityUseCase: SecurityCheck,
    private val getProfileUseCase: GetProfile,
    private val loginProfileUseCase: LoginProfile,
    internal val offerBiometricLoginUseCase: ShouldOfferBiometricLogin,
    private val getBiometricLoginStatusUseCase: GetBiometricStatusUseCase,
    private val enableBiometricLoginUseCase: EnableBiometricUseCase,
    private val getPasswordUsingBiometryUseCase: GetPasswordUsingBiometry,
    private val verifyGooglePlayServicesNeedUpdateUseCase: VerifyGooglePlayServicesNeedUpdateUseCase,
    internal val disableBiometricLoginUseCase: DisableBiometricUseCase,
    private val profileHelper: ProfileHelper,
    internal val tracker: EventTracker
) : ViewModel() {

    /**
     * The single writable source of truth; uiState below is only a read-only view of it.
     */
    internal val _uiState: MutableStateFlow<LoginUiState> = MutableStateFlow(
        LoginUiState()
    )
    /**
     * WhileSubscribed(5000) stops sharing five seconds after the last collector leaves, and a new
     * collector first sees a default LoginUiState until the upstream emits.
     */
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        LoginUiState()
    )

    /**
     * Starts at 0 and changes only on a successful loadProfile; checkSecurityAndLoadProfile never
     * sets it.
     */
    private var profileId: Int = 0

    /**
     * Because the checks start at construction, the first real state a collector sees has
     * validating set to true.
     */
    init {
        checkSecurityAndLoadProfile()
    }

    fun lockBiometry() {
        _uiState.update { currentState ->
            currentState.copy(biometryStatus = BiometricStage.StageLockedOut)
        }
    }

    /**
     * Clears the hint that a failed security check stores in error.
     */
    fun clearHint() = _uiState.update { it.copy(error = null) }

    /**
     * The same password goes both to the use case and to the collector.
     */
    fun enableBiometricLogin(cipher: Cipher, password: String) {
        viewModelScope.launch {
            enableBiometricLoginUseCase.invoke(cipher, password)
                .collect(LoginStatusCollector(this@LoginViewModel, password))
        }
    }

    fun loadProfile() {
        viewModelScope.launch {
            // Only the first emission is read; on ErrorOutcome nothing changes, so hasProfile and
            // profileId keep their previous values.
            when (val profileResult = getProfileUseCase().first()) {
                is SuccessOutcome -> {
                    _uiState.update { it.copy(hasProfile = true) }
                    profileId = profileResult.data.id
                }

                is ErrorOutcome -> {
                }
            }
        }
    }

    fun processBiometricLogin(cipher: Cipher) {
        viewModelScope.launch {
            getPasswordUsingBiometryUseCase.invoke(cipher)
                .collect(LoginResultCollector(this@LoginViewModel))
        }
    }

    fun processProfileLogin(password: String, biometricOffered: Boolean) {
        viewModelScope.launch {
            loginProfileUseCase.invoke(password)
                .collect(ProfileLoginCollector(biometricOffered, this@LoginViewModel))
        }
    }

    /**
     * The profile data is cleared before biometric login is disabled, and first() waits for a
     * single emission from the disable flow.
     */
    fun resetDalmevio() {
        viewModelScope.launch {
            profileHelper.clear()
            disableBiometricLoginUseCase.invoke().first()
        }
    }

    fun sessionIdValidation(profile: SessionMessage) {
        viewModelScope.launch {
            // Until the collector writes a result, the screen shows validating with a StatusFailed
            // login state.
            _uiState.update {
                it.copy(
                    validating = true,
                    loginState = AuthStatus.StatusFailed
                )
            }
            checkUserSessionIsValid.invoke(profile).collect(
                BiometricStatusCollector(this@LoginViewModel)
            )
        }
    }

    /**
     * A null password is passed to the collector unchanged.
     */
    fun biometricLoginAction(password: String?) {
        viewModelScope.launch {
            getBiometricLoginStatusUseCase.invoke()
                .collect(
                    SecurityResultCollector(password, this@LoginViewModel)
                )
        }
    }

    fun checkSecurityAndLoadProfile() {
        viewModelScope.launch {
            // validating stays true through both checks; firstOrNull stops at the first error
            // outcome and yields null when the flow ends with none, giving a null hint.
            _uiState.update { it.copy(validating = true) }
            // Only the first failed security check matters
            val biometricHint = when (val outcome = checkSecurityUseCase.invoke().filter { it is ErrorOutcome }.firstOrNull()) {
                is ErrorOutcome -> outcome.reason
                else -> null
            }
            // A failed lookup counts as PlayServicesFailure, so it takes the same early-return
            // path as an outdated Play Services.
            val playServicesStatus =
                verifyGooglePlayServicesNeedUpdateUseCase.invoke().first().getOrElse { PlayServicesStatus.PlayServicesFailure }

            // For example, Play Services OK but a hint present still returns early: biometry is
            // forced to StageIdle, and neither the profile nor the biometric status is loaded.
            if (playServicesStatus != PlayServicesStatus.PlayServicesOk || biometricHint != null) {
                _uiState.update {
                    it.copy(
                        validating = false,
                        googlePlayServicesResult = playServicesStatus,
                        biometryStatus = BiometricStage.StageIdle,
                        error = biometricHint,
                    )
                }
                return@launch
            }

            // A profile error becomes null, which sets hasProfile to false.
            val profile = getProfileUseCase().first().getOrNull()
            val biometricStatus = getBiometricLoginStatusUseCase().first()

            _uiState.update {
                it.copy(
                    validating = false,
                    hasProfile = profile != null,
                    biometryStatus = biometricStatus.getOrElse { BiometricStage.StageIdle },
                )
            }
        }
    }

    fun createNewProfile() {
        viewModelScope.launch {

            // Only hasProfile is reset; profileId keeps whatever loadProfile last stored.
            _uiState.update { state ->
                state.copy(hasProfile = false)
            }
        }
    }

    fun hideBiometricOffer() {
        // Only the offer flag changes; the stored biometric status is left as it is.
        _uiState.update {
            it.copy(
                offerBiometricLogin = false
            )
        }
    }
}
