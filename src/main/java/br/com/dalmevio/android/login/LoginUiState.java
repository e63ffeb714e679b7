package br.com.dalmevio.android.login;

import auth.result.AuthStatus;
import auth.result.BiometricStage;
import auth.result.GooglePlayServicesResult;
import auth.result.LoginError;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * State of the Login UI.
 */

public final class LoginUiState {

    private final boolean validating;
    private final AuthStatus loginState;
    private final Boolean hasProfile;
    private final GooglePlayServicesResult googlePlayServicesResult;
    private final boolean offerBiometricLogin;
    private final BiometricStage biometryStatus;
    private final LoginError error;

    public boolean isValidating() {
        return validating;
    }

    public LoginError getError() {
        return error;
    }

    public LoginUiState(boolean networkIsValidating, AuthStatus loginState, Boolean hasProfile, GooglePlayServicesResult googlePlayServicesResult, boolean offerBiometricLogin, BiometricStage biometryStatus, LoginError error) {

        Intrinsics.checkNotNullParameter(loginState, "loginState");
        Intrinsics.checkNotNullParameter(googlePlayServicesResult, "googlePlayServicesResult");
        Intrinsics.checkNotNullParameter(biometryStatus, "biometryStatus");

        this.validating = networkIsValidating;
        this.loginState = loginState;
        this.hasProfile = hasProfile;
        this.googlePlayServicesResult = googlePlayServicesResult;
        this.offerBiometricLogin = offerBiometricLogin;
        this.biometryStatus = biometryStatus;
        this.error = error;
    }

    // Each set bit in mask replaces the matching argument with its default value
    public LoginUiState(boolean networkIsValidating, AuthStatus loginState, Boolean hasProfile, GooglePlayServicesResult googlePlayServicesResult, boolean offerBiometricLogin, BiometricStage biometryStatus, LoginError error, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : networkIsValidating, (mask & 2) != 0 ? AuthStatus.StatusIdle.INSTANCE : loginState, (mask & 4) != 0 ? null : hasProfile,
                (mask & 8) != 0 ? GooglePlayServicesResult.Idle.INSTANCE : googlePlayServicesResult, (mask & 0x10) != 0 ? false : offerBiometricLogin, (mask & 0x20) != 0 ? BiometricStage.StageReset.INSTANCE : biometryStatus,
                (mask & 0x40) == 0 ? error : null);
    }

    public LoginUiState() {
        this(true, (AuthStatus) AuthStatus.StatusIdle.INSTANCE, (Boolean) null, (GooglePlayServicesResult) GooglePlayServicesResult.Idle.INSTANCE, false, (BiometricStage) BiometricStage.StageReset.INSTANCE, (LoginError) null);
    }

    public AuthStatus getLoginState() {
        return loginState;
    }

    public boolean getOfferBiometricLogin() {
        return offerBiometricLogin;
    }

    public GooglePlayServicesResult getGooglePlayServicesResult() {
        return googlePlayServicesResult;
    }

    public Boolean getHasProfile() {
        return hasProfile;
    }
    public BiometricStage getBiometryStatus() {
        return biometryStatus;
    }

    public final LoginUiState copy(boolean networkIsValidating, AuthStatus loginState, Boolean hasProfile, GooglePlayServicesResult googlePlayServicesResult, boolean offerBiometricLogin, BiometricStage biometryStatus, LoginError error) {
        Intrinsics.checkNotNullParameter(loginState, "loginState");
        Intrinsics.checkNotNullParameter(googlePlayServicesResult, "googlePlayServicesResult");
        Intrinsics.checkNotNullParameter(biometryStatus, "biometryStatus");
        return new LoginUiState(networkIsValidating, loginState, hasProfile, googlePlayServicesResult, offerBiometricLogin, biometryStatus, error);
    }

    // Each set bit in mask keeps the matching value of state instead of the argument
    public static LoginUiState copy$default(LoginUiState state, boolean networkIsValidating, AuthStatus loginState, Boolean hasProfile, GooglePlayServicesResult googlePlayServicesResult, boolean offerBiometricLogin, BiometricStage biometryStatus, LoginError error, int mask, Object marker) {
        return state.copy((mask & 1) != 0 ? state.validating : networkIsValidating, (mask & 2) != 0 ? state.loginState : loginState, (mask & 4) != 0 ? state.hasProfile : hasProfile,
                (mask & 8) != 0 ? state.googlePlayServicesResult : googlePlayServicesResult, (mask & 0x10) != 0 ? state.offerBiometricLogin : offerBiometricLogin, (mask & 0x20) != 0 ? state.biometryStatus : biometryStatus,
                (mask & 0x40) != 0 ? state.error : error);
    }

    public String toString() {
        return "LoginUiState(validating=" + this.validating + ", loginState=" + this.loginState + ", hasProfile=" + this.hasProfile + ", googlePlayServicesResult=" + this.googlePlayServicesResult + ", offerBiometricLogin=" + this.offerBiometricLogin + ", biometryStatus=" + this.biometryStatus + ", error=" + this.error + ')';
    }

    public int hashCode() {
        int result = (this.validating ? 1 : 0) * 31;
        result += (this.loginState).hashCode();
        result = result * 31;
        result += (this.hasProfile != null ? this.hasProfile.hashCode() : 0);
        result = result * 31;
        result += (this.googlePlayServicesResult).hashCode();
        result = result * 31;
        result += (this.offerBiometricLogin ? 1 : 0);
        result = result * 31;
        result += (this.biometryStatus).hashCode();
        result = result * 31;
        result += ((this.error != null) ? this.error.hashCode() : 0);
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LoginUiState)) {
            return false;
        } else {
            LoginUiState that = (LoginUiState) other;
            if (this.validating != that.validating) {
                return false;
            } else if (!Intrinsics.areEqual(this.loginState, that.loginState)) {
                return false;
            } else if (!Intrinsics.areEqual(this.hasProfile, that.hasProfile)) {
                return false;
            } else if (!Intrinsics.areEqual(this.googlePlayServicesResult, that.googlePlayServicesResult)) {
                return false;
            } else if (this.offerBiometricLogin != that.offerBiometricLogin) {
                return false;
            } else if (!Intrinsics.areEqual(this.biometryStatus, that.biometryStatus)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.error, that.error);
            }
        }
    }
}
