/*
 * Robolectric tests of the try-on screen's menu, run with the debug flag on. The contact,
 * Instagram and privacy entries are checked for their mail intent, link and policy screen, along
 * with the version label. A long press on the version opens a dialog whose pipeline choice is
 * stored before the app is restarted. tryOn must run first in each test, because it creates the
 * host that tearDown stops.
 */
package app.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import by.elmera.androidkicks.ui.Main
import by.elmera.apps.ixvivel.R
import com.jakewharton.processphoenix.ProcessPhoenix
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MenuJobTest {
    /**
     * Set only in tryOn; tearDown throws if a test never called it.
     */
    private lateinit var host: AppHost

    @After
    fun tearDown() = host.stop()

    /** A later launch with the debug flag on (App reads it at start): the try-on screen, its family policy closed. */
    private fun tryOn(): Main.UI {
        // Preferences are written between creating the host and starting it, so that App reads
        // them at start.
        host = AppHost()
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("isOnboardingDone", true)
            .putBoolean("debug", true).putString("pipeline_quality", "MEDIUM").commit()
        host.start()
        val ui = host.launch()
        // familyPolicyShown is not set, so the policy screen comes up and must be closed.
        assertTrue(host.idleUntil { ui.supportFragmentManager.findFragmentByTag(Screen.FamilyPolicy.routeName()) != null })
        (ui.supportFragmentManager.findFragmentByTag(Screen.FamilyPolicy.routeName()) as FamilyPolicyFragment)
            .requireView().findViewById<View>(R.id.close).performClick()
        // Waits for the menu button to be enabled as well as the try-on screen.
        assertTrue(host.idleUntil { ui.getRouterViewModel().current.value is Screen.TryOn && ui.findViewById<View>(R.id.open_menu).isEnabled })
        return ui
    }

    /** Opens the menu popup and clicks [id] in it. */
    private fun menu(ui: Main.UI, id: Int): View {
        // Clicks within 300 ms of binding are ignored (DebouncedClickListener).
        Thread.sleep(350)
        // Clicks the menu button, which opens the popup.
        ui.findViewById<View>(R.id.open_menu).performClick()
        // An always-true check just idles the looper once so the popup is shown.
        host.idleUntil { true }
        // Finds the item in the latest popup, clicks it and returns it; !! fails if the id is
        // missing.
        return shadowOf(host.app).latestPopupWindow.contentView.findViewById<View>(id)!!.also { it.performClick() }
    }

    @Test
    fun theMenuShowsTheVersionMailsOpensLinksAndThePolicy() {
        val ui = tryOn()
        val router = ui.getRouterViewModel()
        // The started activity wraps the SENDTO intent in EXTRA_INTENT, and that inner intent is
        // checked.
        val mail = menu(ui, R.id.contact_us).let { shadowOf(host.app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! }
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data?.scheme)
        // The subject carries the app's version name and code.
        assertTrue(mail.data.toString().contains("subject=Shoe Studio inquiry (version: 2.3.8 (106);"))
        // The label shows the same version as "v" + name + " (" + code + ")".
        assertEquals("v2.3.8 (106)", shadowOf(host.app).latestPopupWindow.contentView.findViewById<TextView>(R.id.app_version).text)

        menu(ui, R.id.instagram)
        val link = shadowOf(host.app).nextStartedActivity
        // Action and data are compared together as one pair.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://www.instagram.com/shoestudio/"), link.action to link.data)

        menu(ui, R.id.privacy_policy)
        // The policy screen shows once its title text appears.
        assertTrue(host.idleUntil { ui.findViewById<TextView>(R.id.title)?.text == ui.getString(R.string.privacy_policy_title) })
        assertEquals(Screen.Paper.PrivacyPolicy, router.current.value)
        // Waits out the 300 ms debounce before the close button will take a click.
        Thread.sleep(350)
        ui.findViewById<View>(R.id.close).performClick()
        // Closing the policy returns to try-on.
        assertTrue(host.idleUntil { router.current.value is Screen.TryOn })

    }

    @Test
    fun theDebugMenuStoresAChosenPipelineQualityAndRestartsTheApp() {
        val ui = tryOn()
        // Waits out the debounce on the menu button.
        Thread.sleep(350)
        ui.findViewById<View>(R.id.open_menu).performClick()
        host.idleUntil { true }
        // A long press on the version label opens the debug dialog.
        shadowOf(host.app).latestPopupWindow.contentView.findViewById<View>(R.id.app_version).performLongClick()
        host.idleUntil { true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Depth-first search for the first Spinner in the dialog's views.
        fun spinner(view: View): Spinner? = view as? Spinner
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { spinner(g.getChildAt(it)) } }
        // Picking a different entry stores it and restarts the app.
        spinner(dialog.window!!.decorView)!!.setSelection(1)
        // Peeks, leaving the started activity for the check below.
        assertTrue(host.idleUntil { shadowOf(host.app).peekNextStartedActivity() != null })
        assertEquals("SLOW", host.app.getSharedPreferences("settings", 0).getString("pipeline_quality", null))
        // The restart goes through ProcessPhoenix's activity.
        assertEquals(ProcessPhoenix::class.java.name, shadowOf(host.app).nextStartedActivity.component?.className)
    }
}
