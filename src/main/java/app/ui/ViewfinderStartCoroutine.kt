/*
 * Takes the initial screenshot of the binding's viewfinder view through the screenshot sender and
 * suspends until that call returns.
 */
package app.ui

import by.elmera.apps.ixvivel.databinding.ViewfinderBinding
import app.koin.ScreenshotSender

class ViewfinderStartCoroutine(
    private val screenshotSender: ScreenshotSender,
    private val viewfinder: ViewfinderBinding,
) {
    
    suspend fun run() {
        screenshotSender.captureInitialScreenshot(viewfinder.viewfinder)
    }
}
