/*
 * Pushes the Feed screen onto the UI's router when called with a loading state and otherwise does
 * nothing.
 */
package app.ui

import by.elmera.androidkicks.databinding.ViewfinderHolder
import by.elmera.androidkicks.ui.Show

class ShowRenderStateHandler(
    val ui: Show.UI
) {

    suspend fun handle(viewBinding: ViewfinderHolder, isLoadingState: Boolean) {
        if (isLoadingState) {
            ui.router.push(Screen.Feed)
        }
    }

}
