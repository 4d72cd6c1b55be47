package app.ui

import android.view.MotionEvent
import android.view.View

/**
 * Drags the card vertically between minTranslation and maxTranslation. Released above the middle
 * of minTranslation and restTranslation, the swipe dismisses it; otherwise it slides back to rest.
 */
class ErrorSwipeListener(
    private val card: View,
    private val maxTranslation: Float,
    private val minTranslation: Int,
    private val restTranslation: Float,
    private val onDismiss: () -> Unit
) : View.OnTouchListener {
    private var startY = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startY = event.rawY - card.translationY
            MotionEvent.ACTION_MOVE ->
                card.translationY = (event.rawY - startY).coerceIn(minTranslation.toFloat(), maxTranslation)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (card.translationY < (minTranslation + restTranslation) / 2) onDismiss()
                else card.animate().translationY(restTranslation).start()
        }
        return true
    }
}
