/*
 * Immutable state for the critical-error screen: an error kind, a message, and flags for ending
 * the task and for going to login. Equality and hashing cover all four fields, and copy helpers
 * build changed instances. The mask constructor and copyDefault use bit flags: 1 for the error
 * kind, 2 for the message, 4 for terminate and 8 for login.
 */
package br.com.dalmevio.android.criticalerror;

import auth.result.ErrorCode;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CriticalErrorUiState {

    private final ErrorCode criticalErrorState;
    private final String message;
    private final boolean terminateApp;
    private final boolean goToLogin;

    public final ErrorCode getCriticalErrorState() {
        return this.criticalErrorState;
    }

    public final boolean getGoToLogin() {
        return this.goToLogin;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean getTerminateApp() {
        return this.terminateApp;
    }

    public CriticalErrorUiState(ErrorCode criticalErrorState, String message, boolean terminateApp, boolean goToLogin) {
        super();
        this.criticalErrorState = criticalErrorState;
        this.message = message;
        this.terminateApp = terminateApp;
        this.goToLogin = goToLogin;
    }

    public CriticalErrorUiState(ErrorCode criticalErrorState,
                                String message,
                                boolean terminateApp,
                                boolean goToLogin,
                                int mask,
                                DefaultConstructorMarker marker) {
        // A set bit replaces that argument with its default: UNKNOWN_ERROR, an empty message,
        // false, false. Mask 15 sets all four bits, so every argument is ignored.
        this((mask & 1) != 0 ? ErrorCode.UNKNOWN_ERROR : criticalErrorState,
                (mask & 2) != 0 ? "" : message,
                (mask & 4) != 0 ? false : terminateApp,
                (mask & 8) != 0 ? false : goToLogin);
    }

    @Override
    public boolean equals(Object s) {
        if (this == s) {
            return true;
        } else if (!(s instanceof CriticalErrorUiState)) {
            return false;
        } else {
            CriticalErrorUiState other = (CriticalErrorUiState) s;
            // Error kinds are compared by reference, which is enough for enum constants.
            if (this.criticalErrorState != other.criticalErrorState) {
                return false;
            } else if (!Intrinsics.areEqual(this.message, other.message)) {
                return false;
            } else if (this.terminateApp != other.terminateApp) {
                return false;
            } else {
                return this.goToLogin == other.goToLogin;
            }
        }
    }

    @Override
    public int hashCode() {
        // Requires a non-null error kind and message; the no-argument and copy paths always supply
        // both.
        int result = this.criticalErrorState.hashCode();
        result = result * 31 + this.message.hashCode();
        result = result * 31 + (this.terminateApp ? 1 : 0);
        result = result * 31 + (this.goToLogin ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        ErrorCode state = this.criticalErrorState;
        String text = this.message;
        boolean terminate = this.terminateApp;
        boolean login = this.goToLogin;
        return "CriticalErrorDalmevioUiState(criticalErrorState=" + state + ", message=" + text + ", terminateApp=" + terminate + ", goToLogin=" + login + ")";
    }

    public CriticalErrorUiState() {
        // Mask 15 gives UNKNOWN_ERROR, an empty message and both flags false; the null arguments
        // are never used.
        this(null, null, false, false, 15, null);
    }

    /**
     * Here a set bit keeps the source's field instead of the argument. Mask 14 keeps the message
     * and both flags from source and takes only the new error kind.
     */
    public static CriticalErrorUiState copyDefault(CriticalErrorUiState source, ErrorCode criticalErrorState, String message, boolean terminateApp, boolean goToLogin, int mask, Object marker) {

        if ((mask & 1) != 0) {
            criticalErrorState = source.criticalErrorState;
        }

        if ((mask & 2) != 0) {
            message = source.message;
        }

        if ((mask & 4) != 0) {
            terminateApp = source.terminateApp;
        }

        if ((mask & 8) != 0) {
            goToLogin = source.goToLogin;
        }

        return source.copy(criticalErrorState, message, terminateApp, goToLogin);
    }

    public final CriticalErrorUiState copy(ErrorCode criticalErrorState, String message, boolean terminateApp, boolean goToLogin) {
        // Throws on a null error kind or message, so hashCode's inputs stay non-null.
        Intrinsics.checkNotNullParameter(criticalErrorState, "criticalErrorState");
        Intrinsics.checkNotNullParameter(message, "message");
        return new CriticalErrorUiState(criticalErrorState, message, terminateApp, goToLogin);
    }
}
