package app.util;

import android.util.Log;

/**
 * Stand-in for the monitoring agent's logging utility (the APM library cannot be had): what app.core.RootDetector and ExposedUserAction call.
 */
public final class Utility {

    private Utility() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }
}
