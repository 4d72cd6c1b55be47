package app.ui

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

/**
 * Keeps a button over the camera view clear of the status bar: its top margin is the bar's height.
 */
object InsetsListener : View.OnApplyWindowInsetsListener {
    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = insets.systemWindowInsetTop
            view.layoutParams = it
        }
        return insets
    }
}
