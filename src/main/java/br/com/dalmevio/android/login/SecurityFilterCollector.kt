/*
 * Acts as the per-value gate for SecurityFilter. Forwarded outcomes reach the downstream collector
 * in source order. A source that emits only successes leaves downstream with no emissions at all.
 */
package br.com.dalmevio.android.login

import kotlinx.coroutines.flow.FlowCollector
import auth.result.BiometricHint
import auth.result.Outcome

class SecurityFilterCollector(
    private val downstream: FlowCollector<Outcome<Boolean, BiometricHint>>
) : FlowCollector<Outcome<Boolean, BiometricHint>> {
    // Only results that are not successes are passed on.
    override suspend fun emit(value: Outcome<Boolean, BiometricHint>) {
        if (value !is Outcome.SuccessOutcome) {
            downstream.emit(value)
        }
    }
}
