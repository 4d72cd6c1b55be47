package app.ui

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Closes the feed the way the back button does.
 */
class BackClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.requireActivity().onBackPressed()
    }
}
