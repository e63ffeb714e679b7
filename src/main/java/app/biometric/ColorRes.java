/*
 * Holds color resource ids that BiometricDialog passes to getColor.
 */
package app.biometric;

public final class ColorRes {
    public static final int colorError = 2131099762;
    public static final int colorNormal = 2131099752;
    public static final int colorSuccess = 2131099764;
}
