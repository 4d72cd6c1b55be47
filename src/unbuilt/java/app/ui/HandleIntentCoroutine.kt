/*
 * Turns the intent into a deep link and sends it to handleDeepLink. When there is no link, a
 * signed-in user is signed out, unless skipFallback is set.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import app.koin.getDeepLinkOrNull
import app.koin.isPlayServicesMissing
import by.elmera.androidkicks.ui.Main

class HandleIntentCoroutine(
    private val mainUi: Main.UI,
    private val intent: Intent,
    private val skipFallback: Boolean,
) {
    
    suspend fun run() {
        // The intent is read only when isPlayServicesMissing() is true; otherwise data is always
        // null and the fallback branch runs.
        val data: Uri? = if (mainUi.isPlayServicesMissing()) {
            intent.getDeepLinkOrNull()
        } else null
        
        if (data == null) {
            if (!skipFallback) {
                mainUi.run {
                    if (mainViewModel.storage.isSignedIn()) {
                        mainViewModel.signOut()
                    }
                }
            }
        } else {
            mainUi.handleDeepLink(data)
        }
    }
}
