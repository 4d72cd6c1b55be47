/*
 * Shows the settings screen, where touches on the two document labels reach openSettings through
 * listeners, and the back image finishes the activity. On a press, openSettings gives a
 * DocumentFragment the touch point and the document name, then swaps it into the container on the
 * back stack so that Back returns here.
 */
package by.elmera.apps.ixvivel.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.ui.screens.fragments.DocumentFragment
import by.elmera.apps.ixvivel.R

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<TextView>(R.id.privacy_policy).setOnTouchListener(SettingsTouchListener(0, this))
        findViewById<TextView>(R.id.terms_of_use).setOnTouchListener(SettingsTouchListener(1, this))
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
    }

    fun openSettings(item: String, view: View, event: MotionEvent): Boolean {
        // 0 is MotionEvent.ACTION_DOWN
        if (event.action != 0) {
            // Later move and up events of the same gesture return false and open nothing, so each
            // press opens one fragment.
            return false
        }
        val fragment: Fragment = DocumentFragment()
        val args = Bundle()
        // Event coordinates are relative to the touched view, so adding the view's position gives
        // parent coordinates; for example, view x 40 plus touch x 15 gives 55.
        args.putInt("EXTRA_CIRCULAR_REVEAL_X", (view.x + event.x).toInt())
        args.putInt("EXTRA_CIRCULAR_REVEAL_Y", (view.y + event.y).toInt())
        args.putString("param", item)
        fragment.arguments = args
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.container, fragment, null)
        ft.addToBackStack(null)
        ft.commit()
        return true
    }
}
