package app.ui

import app.camera.ViewfinderHolder
import app.koin.ScreenshotSender

class ViewfinderStopCoroutine(
    private val screenshotSender: ScreenshotSender,
    private val viewfinder: ViewfinderHolder,
) {
    
    suspend fun run() {
        screenshotSender.captureFeetScreenshot(viewfinder.surfaceView)
    }
}
