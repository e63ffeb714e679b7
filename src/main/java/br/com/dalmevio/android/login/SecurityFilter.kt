/*
 * Wraps a flow of biometric outcomes so its collectors receive only the non-success outcomes. The
 * source is collected afresh on every collect call, and each of its values passes through
 * SecurityFilterCollector.
 */
package br.com.dalmevio.android.login

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import auth.result.BiometricHint
import auth.result.Outcome

class SecurityFilter(
    private val source: Flow<Outcome<Boolean, BiometricHint>>
) : Flow<Outcome<Boolean, BiometricHint>> {
    override suspend fun collect(
        collector: FlowCollector<Outcome<Boolean, BiometricHint>>
    ) {
        source.collect(SecurityFilterCollector(collector))
    }
}
