/*
 * Supplies view model creation extras on demand, using the caller's producer when one was given
 * and the activity's default extras otherwise.
 */
package br.com.dalmevio.android.login

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val producer = extrasProducer
        val producerExtras: CreationExtras? = producer?.invoke()
        // The fallback applies only when no producer was passed in.
        return producerExtras ?: activity.defaultViewModelCreationExtras
    }
}
