/*
 * Shows the settings screen and wires its five views to the shared listener classes, each
 * identified by a kind code. openSettings, reached from the touch listener, adds
 * SettingsPageFragment to the container. It passes the touch position for a circular reveal and a
 * "param" key naming the page to show.
 */
package by.elmera.apps.ixvivel.ui.settings

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import base.shared.client.core.ui.page.SettingsPageFragment

import by.elmera.apps.ixvivel.R

import g.b.k.e
import g.l.a.a_2
import g.l.a.k_2
import g.l.a.r

class SettingsActivity : e() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val btnBack: View = findViewById(R.id.btn_back)
        // Kind codes map inside SettingsClickListener: 2 closes the screen, 0 rates the app, 1
        // sends feedback.
        btnBack.setOnClickListener(SettingsClickListener(2, this))
        val writeReview: TextView = findViewById(R.id.write_review)
        writeReview.setOnClickListener(SettingsClickListener(0, this))
        val sendFeedback: TextView = findViewById(R.id.send_feedback)
        sendFeedback.setOnClickListener(SettingsClickListener(1, this))
        val privacyPolicy: TextView = findViewById(R.id.privacy_policy)
        // A touch listener is used here, not a click listener, so that openSettings receives the
        // MotionEvent coordinates.
        privacyPolicy.setOnTouchListener(SettingsTouchListener(0, this))
        val termsOfUse: TextView = findViewById(R.id.terms_of_use)
        termsOfUse.setOnTouchListener(SettingsTouchListener(1, this))
    }

    fun openSettings(param: String, v: View, event: MotionEvent): Boolean {
        var res = false
        // Only ACTION_DOWN opens the page and returns true to consume the gesture; every other
        // action returns false and does nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            val frag: Fragment = SettingsPageFragment()
            val b = Bundle()
            // The view's position in its parent is added to the touch offset inside the view,
            // giving the reveal origin in the parent's coordinates; for example, v.x = 40 and
            // event.x = 12 give 52.
            b.putInt(INTENT_EXTRA_CIRCULAR_REVEAL_X, (v.x + event.x).toInt())
            b.putInt(INTENT_EXTRA_CIRCULAR_REVEAL_Y, (v.y + event.y).toInt())
            b.putString("param", param)
            frag.a0(b)
            val transaction: r = a_2(n() as k_2)
            transaction.f(R.id.container, frag, null, 2)
            transaction.c(null)
            transaction.d()
            res = true
        }
        return res
    }

    companion object {
        const val INTENT_EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X"
        const val INTENT_EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y"
    }
}
