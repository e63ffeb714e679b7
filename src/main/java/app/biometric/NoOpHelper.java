/*
 * Provides a static method whose body does nothing when called.
 */
package app.biometric;

public final class NoOpHelper {

    public static void doNothing() {
    }
}
