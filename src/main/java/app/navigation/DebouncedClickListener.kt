/*
 * Runs the wrapped click action at most once per 300 ms and drops any faster clicks.
 */
package app.navigation

import android.view.View
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource

private const val DEBOUNCE_THRESHOLD_MS = 300L

internal class DebouncedClickListener(
    private val onClickAction: (View) -> Unit
) : View.OnClickListener {

    /**
     * Set at construction, so even a first click within 300 ms of creating the listener is
     * dropped.
     */
    private var lastClickMark = TimeSource.Monotonic.markNow()

    override fun onClick(v: View) {
        if (lastClickMark.elapsedNow() >= DEBOUNCE_THRESHOLD_MS.milliseconds) {
            onClickAction(v)
            lastClickMark = TimeSource.Monotonic.markNow()
        }
    }
}
