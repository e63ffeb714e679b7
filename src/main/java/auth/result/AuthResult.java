/*
 * Result events with two shapes. Failure wraps an exception and compares by that exception.
 * UnknownResult is a singleton with a private constructor, so it can only be compared by identity.
 */
package auth.result;

import kotlin.jvm.internal.Intrinsics;

public interface AuthResult extends BiometricEvent {
    final class Failure implements AuthResult {
        public Failure(Exception exception) {
            this.cause = exception;
        }

        private final Exception cause;

        public final Exception getCause() {
            return this.cause;
        }

        @Override
        public boolean equals(Object other){
            if (this == other) {
                return true;
            }
            if (!(other instanceof Failure)) {
                return false;
            }
            Failure f = (Failure) other;
            // areEqual is null-safe. Exception does not override equals, so two Failures match
            // only when they share the same exception instance, unless a subclass defines its own
            // equality.
            if (!Intrinsics.areEqual(this.cause, f.cause)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode(){
           // Gives 0 for a null cause, consistent with equals treating two null causes as equal.
           return cause == null ? 0 : cause.hashCode();
        }

        @Override
        public String toString(){
            return "BiometricException(exception=" + cause + ")";
        }
    }

    public static final class UnknownResult implements AuthResult {

        public static final UnknownResult INSTANCE = new UnknownResult();
        
        private UnknownResult() {
        }
    }

}
