/*
 * Holds the layout resource id that BiometricDialog inflates as content.
 */
package app.biometric;

public final class LayoutRes {
    public static final int layoutDialog = 2131493044;
}
