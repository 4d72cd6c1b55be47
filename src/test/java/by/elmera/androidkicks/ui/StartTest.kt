/*
 * Checks where the splash screen sends the user and how the app keeps its screen across starts. A
 * first launch leaves Splash under Onboarding on the stack, while a later launch puts TryOn at the
 * bottom with the feed fragment shown. The rotation test closes the family policy dialog and waits
 * for the user load to finish. It then compares the sorted fragment tags before and after
 * recreate. The last test expects the missing-services error dialog to be added, the failure to be
 * logged, and start to go on to onboarding anyway.
 */
package by.elmera.androidkicks.ui

import android.os.Looper
import android.view.View
import app.ui.FeedFragment
import app.ui.OnboardingFragment
import app.ui.Screen
import by.elmera.apps.ixvivel.R
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import reporting.CrashReporter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    @Test
    fun splashRoutesAFirstLaunchToOnboarding() {
        val ui = host.launch()
        assertTrue(host.idleUntil { ui.getRouterViewModel().current.value == Screen.Onboarding })
        // Splash stays below Onboarding, so the stack holds both screens.
        assertEquals(listOf(Screen.Splash, Screen.Onboarding), ui.getRouterViewModel().stack.value)
        assertTrue(ui.supportFragmentManager.findFragmentByTag(Screen.Onboarding.routeName()) is OnboardingFragment)
    }

    @Test
    fun splashRoutesALaterLaunchToTheTryOnScreen() {
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("isOnboardingDone", true).commit()
        val ui = host.launch()
        // Splash resets the stack to the try-on screen (which may then open the family policy over it).
        assertTrue(host.idleUntil { ui.getRouterViewModel().stack.value.firstOrNull() is Screen.TryOn })
        // The try-on screen's feed is added under the tag "feed".
        assertTrue(ui.supportFragmentManager.findFragmentByTag("feed") is FeedFragment)
    }

    @Test
    fun aRotationKeepsTheTryOnScreenAsItWas() {
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("isOnboardingDone", true).commit()
        var ui = host.launch()
        // The error dialog's fragment is filtered out because it can be present on this host, and
        // sorting makes the comparison independent of fragment order.
        val tags = { ui.supportFragmentManager.fragments.mapNotNull { it.tag }.filter { it != "GooglePlayServicesErrorDialog" }.sorted() }
        // These are the expected tags after sorting.
        val screen = listOf("feed", "menu", "overlay")
        // Each start signs the user in again; the screen stays as it is once that load is done.
        val settled = {
            assertTrue(host.idleUntil { !ui.getMainViewModel().user.isLoading.value })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            tags()
        }
        // The try-on screen opens with the family policy over it: the user closes it.
        val close = { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.close) }
        // Waits until the family policy dialog shows a close button.
        assertTrue(host.idleUntil { close() != null })
        close()!!.performClick()
        assertEquals(screen, settled())
        // ui is reassigned so that tags and settled read the new activity's fragment manager.
        ui = host.activity!!.recreate().get()
        assertEquals(screen, settled())
        // The recreated activity must not be finishing.
        assertFalse(ui.isFinishing)
    }

    @Test
    fun withoutPlayServicesTheErrorDialogShowsItIsLoggedAndStartGoesOn() {
        val ui = host.launch()
        assertTrue(host.idleUntil { ui.getRouterViewModel().current.value == Screen.Onboarding })
        // The error dialog is found by its fragment tag and must be added.
        assertTrue(ui.supportFragmentManager.findFragmentByTag("GooglePlayServicesErrorDialog")?.isAdded == true)
        // Only the end of the message is matched, so any prefix that CrashReporter adds does not
        // matter.
        assertTrue(ShadowLog.getLogsForTag(CrashReporter.TAG).any { it.msg.endsWith("No services. ConnectionResult: 9") })
    }
}
