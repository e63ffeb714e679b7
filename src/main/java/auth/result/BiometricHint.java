/*
 * Five hint events, each a singleton built through a private constructor and exposed as INSTANCE.
 * None of them override equals or hashCode, so identity comparison decides equality. All of them
 * are also BiometricEvents.
 */
package auth.result;

public interface BiometricHint extends BiometricEvent {
    static final class HintNoHardware implements BiometricHint {
        /**
         * Because the constructor is private, INSTANCE is the only object of this type, so == and
         * equals agree.
         */
        public static final HintNoHardware INSTANCE = new HintNoHardware();
        
        private HintNoHardware() {
        }
    }

    static final class HintHardwareUnavailable implements BiometricHint {
        public static final HintHardwareUnavailable INSTANCE = new HintHardwareUnavailable();
        
        private HintHardwareUnavailable() {
        }
    }

    static final class HintNoneEnrolled implements BiometricHint {
        public static final HintNoneEnrolled INSTANCE = new HintNoneEnrolled();
        
        private HintNoneEnrolled() {
        }
    }

    static final class HintUpdateRequired implements BiometricHint {
        public static final HintUpdateRequired INSTANCE = new HintUpdateRequired();
        
        private HintUpdateRequired() {
        }
    }

    static final class HintUnsupported implements BiometricHint {
        public static final HintUnsupported INSTANCE = new HintUnsupported();
        
        private HintUnsupported() {
        }
    }
}
