/*
 * Provides one shared object usable as a BiometricEvent, AuthResult, AuthState or BiometricSignal.
 */
package auth.result;

public final class NoAuthEvent implements BiometricEvent, AuthResult, AuthState, BiometricSignal {
    public static final NoAuthEvent INSTANCE = new NoAuthEvent();

    private NoAuthEvent() {
    }
    
}
