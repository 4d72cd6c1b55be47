package app.koin

import analytics.AnalyticsSink
import android.view.SurfaceView
import api.AppPreferences
import app.navigation.ScreenshotUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Takes screenshots of the try-on view once the user has agreed to it (accept): one when the view
 * starts and one of the feet when it stops. Each is reported with the SDK's version.
 */
class ScreenshotSender(
    private val sdkVersion: String,
    private val prefs: AppPreferences,
    private val analytics: AnalyticsSink,
    private val scope: CoroutineScope,
) {
    private var accepted = false

    private val initialScreenshots = MutableSharedFlow<ByteArray>(extraBufferCapacity = 1)

    /**
     * Emits each initial screenshot once it is taken.
     */
    val initialScreenshotFlow: SharedFlow<ByteArray> = initialScreenshots

    fun accept() {
        accepted = true
    }

    suspend fun captureInitialScreenshot(surface: SurfaceView) {
        capture(surface, "initial")?.let { initialScreenshots.emit(it) }
    }

    suspend fun captureFeetScreenshot(surface: SurfaceView) {
        capture(surface, "feet")
    }

    private suspend fun capture(surface: SurfaceView, kind: String): ByteArray? {
        if (!accepted) return null
        val bytes = ScreenshotUtils.captureToBytes(surface)
        scope.launch {
            analytics.logEvent("Screenshot taken", "kind" to kind, "size" to bytes.size.toString(), "sdk_version" to sdkVersion)
        }
        return bytes
    }
}
