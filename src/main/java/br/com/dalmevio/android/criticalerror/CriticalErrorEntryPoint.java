/*
 * Injection hook that CriticalErrorActivityBase calls through the generated component.
 */
package br.com.dalmevio.android.criticalerror;

public interface CriticalErrorEntryPoint {
    void injectActivity(CriticalErrorDalmevioActivity activity);
}
