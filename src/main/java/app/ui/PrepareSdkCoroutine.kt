package app.ui

import by.elmera.androidkicks.ui.Main

class PrepareSdkCoroutine(
    private val ui: Main.UI,
) {
    
    suspend fun run() {
        ui.mainViewModel.run {
            // The show SDK is prepared here only once onboarding is done; on a first launch
            // Onboarding's "Let's try" prepares it.
            if (ui.mainViewModel.storage.isOnboardingDone) {
                ui.showViewModel.value.show.prepare(ui)
            }
        }
    }
}
