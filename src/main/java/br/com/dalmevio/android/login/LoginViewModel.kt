package br.com.dalmevio.android.login

import analytics.EventTracker
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.dalmevio.android.model.SessionMessage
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
import result.AuthError
import auth.result.AuthStatus
import auth.result.BiometricStage
import auth.result.Outcome.ErrorOutcome
import auth.result.Outcome.SuccessOutcome
import app.login.usecase.CheckSessionUseCase
import app.login.usecase.DisableBiometricUseCase
import app.login.usecase.EnableBiometricUseCase
import app.login.usecase.GetBiometricStatusUseCase
import usecase.GetPasswordUsingBiometryUseCase
import usecase.GetProfileUseCase
import usecase.LoginProfileUseCase
import usecase.OfferBiometricLoginUseCase
import app.login.usecase.SecurityCheck
import usecase.VerifyGooglePlayServicesNeedUpdateUseCase

class LoginViewModel(
    private val checkUserSessionIsValid: CheckSessionUseCase,
    private val checkSecurityUseCase: SecurityCheck,
    private val getProfileUseCase: GetProfileUseCase,
    private val loginProfileUseCase: LoginProfileUseCase,
    private val offerBiometricLoginUseCase: OfferBiometricLoginUseCase,
    private val getBiometricLoginStatusUseCase: GetBiometricStatusUseCase,
    private val enableBiometricLoginUseCase: EnableBiometricUseCase,
    private val getPasswordUsingBiometryUseCase: GetPasswordUsingBiometryUseCase,
    private val verifyGooglePlayServicesNeedUpdateUseCase: VerifyGooglePlayServicesNeedUpdateUseCase,
    private val disableBiometricLoginUseCase: DisableBiometricUseCase,
    private val profileHelper: ProfileHelper,
    private val tracker: EventTracker
) : ViewModel() {

    private val _uiState: MutableStateFlow<LoginUiState> = MutableStateFlow(
        LoginUiState()
    )
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        LoginUiState()
    )

    private var profileId: Int = 0

    init {
        checkSecurityAndLoadProfile()
    }

    fun lockBiometry() {
        _uiState.update { currentState ->
            currentState.copy(biometryStatus = BiometricStage.StageLockedOut)
        }
    }

    fun clearHint() = _uiState.update { it.copy(biometricHint = null) }

    fun enableBiometricLogin(cipher: Cipher, password: String) {
        viewModelScope.launch {
            enableBiometricLoginUseCase.invoke(cipher, password)
                .collect(EnableBiometricCollector(this@LoginViewModel, password))
        }
    }

    fun loadProfile() {
        viewModelScope.launch {
            when (val profileResult = getProfileUseCase().first()) {
                is SuccessOutcome -> {
                    _uiState.update { it.copy(hasProfile = true) }
                    profileId = profileResult.data.ID
                }

                is ErrorOutcome -> {
                }
            }
        }
    }

    fun processBiometricLogin(cipher: Cipher) {
        viewModelScope.launch {
            getPasswordUsingBiometryUseCase.invoke(cipher)
                .collect(ProcessBiometricCollector(this@LoginViewModel))
        }
    }

    fun processProfileLogin(password: String, biometricOffered: Boolean) {
        viewModelScope.launch {
            loginProfileUseCase.invoke(password)
                .collect(ProcessLoginCollector(biometricOffered, this@LoginViewModel))
        }
    }

    fun resetDalmevio() {
        viewModelScope.launch {
            profileHelper.clear()
            disableBiometricLoginUseCase.invoke().first()
        }
    }

    fun sessionIdValidation(profile: SessionMessage) {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    validating = true,
                    loginState = AuthStatus.StatusFailed
                )
            }
            checkUserSessionIsValid.invoke(profile).collect(
                SessionValidationCollector(this@LoginViewModel)
            )
        }
    }

    fun biometricLoginAction(password: String?) {
        viewModelScope.launch {
            getBiometricLoginStatusUseCase.invoke()
                .collect(
                    BiometricLoginCollector(password, this@LoginViewModel)
                )
        }
    }

    fun checkSecurityAndLoadProfile() {
        viewModelScope.launch {
            _uiState.update { it.copy(validating = true) }
            // Only the first failed security check matters
            val biometricHint = when (val outcome = checkSecurityUseCase.invoke().filter { it is ErrorOutcome }.firstOrNull()) {
                is ErrorOutcome -> outcome.reason
                else -> null
            }
            val googlePlayServicesNeedUpdate =
                verifyGooglePlayServicesNeedUpdateUseCase.invoke().first().getOrElse { AuthError.Failure(Exception("Unknown")) }

            if (googlePlayServicesNeedUpdate != AuthError.NoError || biometricHint != null) {
                _uiState.update {
                    it.copy(
                        validating = false,
                        googlePlayServicesResult = googlePlayServicesNeedUpdate,
                        biometryStatus = BiometricStage.StageIdle,
                        biometricHint = biometricHint,
                    )
                }
                return@launch
            }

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

            _uiState.update { state ->
                state.copy(hasProfile = false)
            }
        }
    }

    fun hideBiometricOffer() {
        _uiState.update {
            it.copy(
                offerBiometricLogin = false
            )
        }
    }
}
