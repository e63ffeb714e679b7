/*
 * Status values for an authentication flow. StatusIdle, StatusProcessing and StatusFailed are
 * shared singletons. Authenticated carries a SessionMessage profile and compares by it. Each
 * nested subclass reaches the private no-argument constructor through the public marker
 * constructor by passing null.
 */
package auth.result;

import br.com.dalmevio.android.model.SessionMessage;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class AuthStatus {

    public static final class StatusIdle extends AuthStatus {
        public static final StatusIdle INSTANCE = new StatusIdle();

        private StatusIdle() {
            super(null);
        }
    }

    public static final class StatusProcessing extends AuthStatus {
        public static final StatusProcessing INSTANCE = new StatusProcessing();

        private StatusProcessing() {
            super(null);
        }
    }

    public static final class StatusFailed extends AuthStatus {
        public static final StatusFailed INSTANCE = new StatusFailed();

        private StatusFailed() {
            super(null);
        }

    }

    private AuthStatus() {
    }

    /**
     * The marker argument is ignored, so null is accepted; it only makes this signature distinct
     * from the private one.
     */
    public AuthStatus(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Authenticated extends AuthStatus {
        private final SessionMessage profile;

        public Authenticated(SessionMessage profile_val) {
            super(null);

            this.profile = profile_val;
        }

        public final SessionMessage getProfile() {
            return this.profile;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Authenticated)) {
                return false;
            }
            Authenticated a = (Authenticated) other;
            // Null-safe comparison, so two Authenticated objects with null profiles compare equal.
            if (!Intrinsics.areEqual(this.profile, a.profile)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Unlike equals, this calls profile.hashCode() directly, so a null profile throws
            // NullPointerException here.
            return this.profile.hashCode();
        }

        @Override
        public String toString() {
            // The text comes from the profile's own toString.
            return "Authenticated(profile=" + this.profile + ")";
        }
    }
}
