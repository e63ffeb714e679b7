/*
 * Holds one signal event as a singleton that compares by identity.
 */
package auth.result;

public interface BiometricSignal extends BiometricEvent {
    static final class SignalTriggered implements BiometricSignal {
        public static final SignalTriggered INSTANCE = new SignalTriggered();
        
        private SignalTriggered() {
        }
    }
}
