/*
 * Supplies the activity's default view model factory, read on each call rather than captured at
 * construction.
 */
package br.com.dalmevio.android.login

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class FactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
