/*
 * Wraps FeedBinding.bind as a function object, with one shared instance for view-binding
 * delegates.
 */
package app.ui

import android.view.View
import by.elmera.apps.ixvivel.databinding.FeedBinding

class FeedBinder : (View) -> FeedBinding {
    override fun invoke(view: View) = FeedBinding.bind(view)

    companion object {
        val BINDER = FeedBinder()
    }
}
