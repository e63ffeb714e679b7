/*
 * Seven stage markers, each a singleton exposed as INSTANCE with a private constructor and
 * compared by identity. BiometricStage does not extend BiometricEvent, unlike the other event
 * interfaces here, so stage values cannot be used where a BiometricEvent is expected.
 */
package auth.result;

public interface BiometricStage {
    static final class StageIdle implements BiometricStage {
        /**
         * The same single-instance pattern repeats for every stage below.
         */
        public static final StageIdle INSTANCE = new StageIdle();
        
        private StageIdle() {
        }
    }

    static final class StageStarted implements BiometricStage {
        public static final StageStarted INSTANCE = new StageStarted();
        
        private StageStarted() {
        }

    }

    static final class StageSucceeded implements BiometricStage {
        public static final StageSucceeded INSTANCE = new StageSucceeded();
        
        private StageSucceeded() {
        }
    }

    static final class StageFailed implements BiometricStage {
        public static final StageFailed INSTANCE = new StageFailed();
        
        private StageFailed() {
        }

    }

    static final class StageCanceled implements BiometricStage {
        public static final StageCanceled INSTANCE = new StageCanceled();
        
        private StageCanceled() {
        }
    }

    static final class StageLockedOut implements BiometricStage {
        public static final StageLockedOut INSTANCE = new StageLockedOut();

        private StageLockedOut() {
        }
    }

    static final class StageReset implements BiometricStage {
        public static final StageReset INSTANCE = new StageReset();
        
        private StageReset() {
        }
    }
}
