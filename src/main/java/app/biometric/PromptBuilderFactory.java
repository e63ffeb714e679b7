/*
 * Creates a framework BiometricPrompt.Builder for the given Context; callers configure and build
 * it.
 */
package app.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

public final class PromptBuilderFactory {

    public static BiometricPrompt.Builder createPromptBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }
}
