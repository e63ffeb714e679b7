/*
 * Renders the activity's navigation host again for every UI state the view model emits; run
 * suspends for as long as that collection lasts.
 */
package br.com.dalmevio.android.login

import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.collect

class ObserveLoginState(
    private val activity: LoginActivity
) {
    suspend fun run() {
        val observe = activity.viewModel.uiState
        observe.collect { handleState(it) }
    }

    private fun handleState(state: LoginUiState) {
        activity.setActivityContent { AppNavHost(modifier = Modifier, state = state) }
    }
}
