package app.ui

import app.camera.ViewfinderHolder
import app.koin.ScreenshotSender

class ViewfinderStartCoroutine(
    private val screenshotSender: ScreenshotSender,
    private val viewfinder: ViewfinderHolder,
) {
    
    /**
     * Captures the initial screenshot from the viewfinder's surface view.
     */
    suspend fun run() {
        screenshotSender.captureInitialScreenshot(viewfinder.surfaceView)
    }
}
