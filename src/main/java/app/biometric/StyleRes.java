/*
 * Holds the style resource id BiometricDialog passes to its superclass.
 */
package app.biometric;

public final class StyleRes {
    public static final int styleDialog = 2132017440;
}
