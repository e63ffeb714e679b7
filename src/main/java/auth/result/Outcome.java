/*
 * A two-case result holder. SuccessOutcome wraps data and ErrorOutcome wraps a reason. Both
 * compare and hash by the wrapped value, and both treat null safely. The nested classes implement
 * the raw Outcome type, so their own type parameter is unrelated to the interface's T and E.
 */
package auth.result;

import kotlin.jvm.internal.Intrinsics;

public interface Outcome<T, E> {
    /**
     * Type arguments are erased, so SuccessOutcome<String>("a") equals a SuccessOutcome<Object>
     * holding "a".
     */
    final class SuccessOutcome<T> implements Outcome {
        public SuccessOutcome(T data) {
            this.data = data;
        }

        private final T data;

        public final T getData() {
            return this.data;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof SuccessOutcome)) {
                return false;
            }
            SuccessOutcome success = (SuccessOutcome) other;
            // areEqual treats two null values as equal and otherwise defers to the data's equals.
            if (!Intrinsics.areEqual(this.data, success.data)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Null data hashes to 0, consistent with equals matching two null values.
            return this.data == null ? 0 : this.data.hashCode();
        }

        @Override
        public String toString() {
            return "Success(data=" + this.data + ")";
        }
    }

    final class ErrorOutcome<E> implements Outcome {
        public ErrorOutcome(E reason) {
            this.reason = reason;
        }

        private final E reason;

        public final E getReason() {
            return this.reason;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // A SuccessOutcome never equals an ErrorOutcome, even when both wrap the same value.
            if (!(other instanceof ErrorOutcome)) {
                return false;
            }
            ErrorOutcome e = (ErrorOutcome) other;
            if (!Intrinsics.areEqual(this.reason, e.reason)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Mirrors SuccessOutcome: a null reason hashes to 0.
            return this.reason == null ? 0 : this.reason.hashCode();
        }

        @Override
        public String toString() {
            return "Error(reason=" + this.reason + ")";
        }
    }
}
