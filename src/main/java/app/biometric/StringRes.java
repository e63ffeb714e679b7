/*
 * Holds string resource ids for not-recognized, success and canceled messages.
 */
package app.biometric;

public final class StringRes {
    public static final int stringNotRecognized = 2131951719;
    public static final int stringSuccess = 2131951727;
    public static final int stringCanceled = 2131951886;
}
