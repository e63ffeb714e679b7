package app.util;

import android.util.Log;

/**
 * Stand-in for the monitoring agent's logging utility (the APM library cannot be had): what app.core.RootDetector calls.
 */
public final class Utility {

    private Utility() {
    }

    public static void logException(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }
}
