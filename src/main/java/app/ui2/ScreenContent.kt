/*
 * Forwards composition to the wrapped BaseScreen's Content; BaseScreen.onCreateView composes it.
 */
package app.ui2

import androidx.compose.runtime.Composable

class ScreenContent(private val screen: BaseScreen) {

    @Composable
    fun Content() {
        screen.Content()
    }
}
