/*
 * Forwards touches on a settings label to SettingsActivity.openSettings, mapping the constructor's
 * type code to the document name: 0 for privacy policy, 1 for terms of use.
 */
package by.elmera.apps.ixvivel.ui

import android.view.MotionEvent
import android.view.View

class SettingsTouchListener(private val type: Int, private val activity: SettingsActivity): View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return when (type) {
            0 -> activity.openSettings("privacy_policy", view, event)
            1 -> activity.openSettings("terms_of_use", view, event)
            else -> throw NullPointerException()
        }
    }

}
