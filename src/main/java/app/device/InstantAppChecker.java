package app.device;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public class InstantAppChecker {
    private static Context appContext;

    /**
     * Indicates whether the provided Context is associated with an instant app.
     *
     * @param context the Context that is being checked for
     * @return true if the context is associated with an instant app
     */
    public static synchronized boolean isInstantApp2(Context context) {
        // Synchronized because both static fields are read and updated together.
        Context applicationContext = context.getApplicationContext();
        // Recompute when nothing is cached or a different application context is passed; otherwise
        // return the stored result.
        if (appContext == null || cachedResult == null || appContext != applicationContext) {
            cachedResult = null;
            // PackageManager.isInstantApp() exists from Android O; older versions look for the
            // runtime class instead.
            if (PlatformVersion.isAtLeastO()) {
                cachedResult = applicationContext.getPackageManager().isInstantApp();
            } else {
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    // The class is present, so we must be running in an instant app.
                    cachedResult = Boolean.TRUE;
                } catch (ClassNotFoundException e) {
                    // InstantAppsRuntime isn't present, so we are not running in an instant app.
                    cachedResult = Boolean.FALSE;
                }
            }
            appContext = applicationContext;
        }
        return cachedResult;
    }

    private static Boolean cachedResult;
}
