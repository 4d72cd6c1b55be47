/*
 * Provides view helpers: capturing a SurfaceView's pixels as JPEG bytes, setting a view's system
 * gesture exclusion from an anchor's visible bounds, converting dp to pixels, and attaching a
 * debounced click listener. The capture suspends until PixelCopy calls back on its own handler
 * thread, where the image is scaled and compressed before the coroutine resumes.
 */
package app.navigation

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object ScreenshotUtils {

    suspend fun captureToBytes(surface: SurfaceView): ByteArray {
        return suspendCancellableCoroutine { continuation ->
            val bitmap = Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888)
            val handlerThread = HandlerThread("PixelCopier")
            handlerThread.start()
            // The listener runs on the handler thread, so scaling and compression happen off the
            // caller's thread. That thread is quit after either outcome.
            PixelCopy.request(
                surface,
                bitmap,
                object : PixelCopy.OnPixelCopyFinishedListener {
                    override fun onPixelCopyFinished(copyResult: Int) {
                        if (copyResult == PixelCopy.SUCCESS) {
                            val stream = ByteArrayOutputStream()
                            // Output is half size in each dimension at JPEG quality 100. For
                            // example, a 1080x1920 surface gives a 540x960 image, and integer
                            // division rounds odd sizes down.
                            Bitmap.createScaledBitmap(
                                bitmap,
                                surface.width / 2,
                                surface.height / 2,
                                true
                            )
                                .compress(Bitmap.CompressFormat.JPEG, 100, stream)
                            val byteArray = stream.toByteArray()
                            bitmap.recycle()
                            continuation.resume(byteArray)
                        } else {
                            // A failed copy cancels the continuation with the result code in its
                            // cause, so the suspended call ends by cancellation instead of
                            // returning bytes.
                            continuation.cancel(Throwable("copyResult: $copyResult"))
                        }
                        handlerThread.quitSafely()
                    }
                },
                Handler(handlerThread.looper)
            )
        }
    }

    fun syncGestureExclusion(view: View, anchor: View) {
        // While layout is pending, the anchor's bounds are read once, after the next layout pass.
        // The listener removes itself, so later layouts leave the exclusion unchanged.
        if (!view.isLaidOut || view.isLayoutRequested) {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    val anchorRect = Rect()
                    anchor.getGlobalVisibleRect(anchorRect)
                    // Below Android Q nothing is set. From Q on, the exclusion list holds exactly
                    // the anchor's visible rectangle.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) view.systemGestureExclusionRects =
                        listOf(anchorRect)
                }
            })
        } else {
            val anchorRect = Rect()
            anchor.getGlobalVisibleRect(anchorRect)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) view.systemGestureExclusionRects =
                listOf(anchorRect)
        }
    }

}

/**
 * Uses the system display density without rounding. For example, 8.dpToPx() at density 2.75 gives
 * 22f.
 */
fun Number.dpToPx(): Float {
    val metrics = Resources.getSystem().displayMetrics
    return this.toFloat() * metrics.density
}

/**
 * Wraps onClick in DebouncedClickListener, replacing any click listener already set on the view.
 */
fun View.setClickListener(onClick: (View) -> Unit) {
    this.setOnClickListener(DebouncedClickListener(onClick))
}
