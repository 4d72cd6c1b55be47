package app.ui

import by.elmera.androidkicks.ui.Main

class PrepareSdkCoroutine(
    private val ui: Main.UI,
) {
    
    suspend fun run() {
        ui.mainViewModel.run {
            // The show SDK is prepared only for a signed-in user.
            if (ui.mainViewModel.storage.isSignedIn()) {
                ui.auxViewModel.value.show.prepare(ui)
            }
        }
    }
}
