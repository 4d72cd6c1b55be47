/*
 * Reports the adapter position a snapping RecyclerView settles on and may play a short vibration
 * when scrolling stops. A scroll listener waits for the idle state, asks the SnapHelper for the
 * snapped view, and stores its position in an observable local that calls onSnapped only for new
 * non-null values. The snap helper is attached after the listener is added.
 */
package app.navigation

import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource

private const val HAPTIC_DEBOUNCE_MS = 300L

fun RecyclerView.trackSnappedPosition(
    snapHelper: SnapHelper,
    onSnapped: (Int) -> Unit
) {
    // Captured by the listener; it starts null, so the first settled position always fires.
    var current: Int? by object : ObservableProperty<Int?>(null) {
        // Each newly settled position, not a repeat of the last one, reaches onSnapped.
        override fun afterChange(property: KProperty<*>, oldValue: Int?, newValue: Int?) {
            if (newValue != null && newValue != oldValue) onSnapped(newValue)
        }
    }
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        private var lastScrollMark = TimeSource.Monotonic.markNow()
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = layoutManager
                val currentSnapView = snapHelper.findSnapView(layoutManager)
                val currentSnapPosition: Int? = when {
                    // A missing snap view or layout manager yields null, which the observer
                    // ignores but still stores, so the next real position fires again.
                    currentSnapView == null || layoutManager == null -> null
                    else -> layoutManager.getPosition(currentSnapView)
                }
                current = currentSnapPosition
                // Short haptic tick, at most once per debounce interval
                if (lastScrollMark.elapsedNow() >= HAPTIC_DEBOUNCE_MS.milliseconds) {
                    val context = context
                    if (context != null) {
                        val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)
                        // Devices without amplitude control get no tick at all.
                        if (vibrator != null && vibrator.hasVibrator() && vibrator.hasAmplitudeControl()) {
                            vibrator.vibrate(VibrationEffect.createOneShot(10L, 140))
                        }
                    }
                    lastScrollMark = TimeSource.Monotonic.markNow()
                }
            }
        }
    })
    snapHelper.attachToRecyclerView(this)
}
