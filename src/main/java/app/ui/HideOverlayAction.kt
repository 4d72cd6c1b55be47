package app.ui

import android.view.View
import by.elmera.apps.ixvivel.databinding.OverlayBinding

/**
 * Takes the faded-out error card out of the layout.
 */
class HideOverlayAction(private val viewBinding: OverlayBinding) : Runnable {
    override fun run() {
        viewBinding.error.visibility = View.GONE
    }
}
