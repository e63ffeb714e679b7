/*
 * Returns the activity's view model store, looked up anew each time it is invoked.
 */
package br.com.dalmevio.android.login

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class StoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
