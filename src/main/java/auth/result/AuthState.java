/*
 * State events for authentication. LockoutNone, LockoutTimed and LockoutPermanent are singletons
 * with private constructors and no equals override, so they compare by identity. WrongPassword
 * holds two short counters and compares by value.
 */
package auth.result;

public interface AuthState extends BiometricEvent {

    static final class LockoutNone implements AuthState {
        public static final LockoutNone INSTANCE = new LockoutNone();

        private LockoutNone() {
        }
    }

    static final class WrongPassword implements AuthState {
        /**
         * The counters are stored as given, with no range or ordering check between them.
         */
        public WrongPassword(short tries_val, short total_val) {
            this.tries = tries_val;
            this.total =  total_val;
        }

        private final short tries;

        private final short total;

        public final short getTotal() {
            return this.total;
        }

        public final short getTries() {
            return this.tries;
        }
          
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof WrongPassword)) {
                return false;
            }
            WrongPassword w = (WrongPassword) other;
            if (this.tries != w.tries) {
                return false;
            }
            // Both counters must match; comparing the primitive shorts avoids any boxing.
            return this.total == w.total;
        }

        @Override
        public int hashCode() {
            // Shorts widen to int before the arithmetic. For example, tries=2 and total=5 give
            // 2*31+5=67. Swapping the counters gives 5*31+2=157, so order affects the hash just as
            // it affects equals.
            int hash = this.tries;
            return (hash * 31) + this.total;
        }

        @Override
        public String toString() {
            return "WrongPassword(tries=" + this.tries + ", total=" + this.total + ")";
        }
    }

    static final class LockoutTimed implements AuthState {
        public static final LockoutTimed INSTANCE = new LockoutTimed();
        
        private LockoutTimed() {
        }
    }

    static final class LockoutPermanent implements AuthState {
        public static final LockoutPermanent INSTANCE = new LockoutPermanent();

        private LockoutPermanent() {
        }

    }
}
