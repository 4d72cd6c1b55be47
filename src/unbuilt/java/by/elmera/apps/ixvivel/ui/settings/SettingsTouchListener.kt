package by.elmera.apps.ixvivel.ui.settings

import android.view.MotionEvent
import android.view.View

/**
 * Routes touches on the two legal links to SettingsActivity.openSettings: kind 0 opens
 * "privacy_policy" and any other value opens "terms_of_use". Its return value tells the view
 * whether the event was consumed.
 */
class SettingsTouchListener(private val kind: Int, private val owner: Any) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {

        val context = owner as SettingsActivity

        return when (kind) {
            0 -> context.openSettings("privacy_policy", v, event)
            else -> context.openSettings("terms_of_use", v, event)
        }
    }
}
