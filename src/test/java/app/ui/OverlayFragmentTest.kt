/*
 * Checks the error card on the try-on screen when the test server is down, and its retry once the
 * server is back. The onboarding flag is set so the app opens on try-on, and the family policy
 * dialog is closed first so the card can be reached. The test stops the server, launches, waits
 * for the card to show the network message, restarts the server, waits out the debounce and clicks
 * retry. It then expects the card to be gone and the feed to hold sneakers.
 */
package app.ui

import android.view.View
import android.widget.TextView
import by.elmera.apps.ixvivel.R
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OverlayFragmentTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    @Test
    fun withTheServerDownTheOverlayShowsTheNetworkErrorAndRetryLoadsTheCatalogAndHidesIt() {
        // commit writes synchronously, so the flag is stored before launch reads it.
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("isOnboardingDone", true).commit()
        // The server is stopped before launch so that the first catalog load fails.
        host.server.stop()
        val ui = host.launch()
        // The try-on screen opens with the family policy over it: the user closes it.
        assertTrue(host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close).performClick()
        // This is a lambda rather than a value, so each poll looks the view up again.
        val card = { ui.findViewById<View>(R.id.error) }
        assertTrue(host.idleUntil { card().visibility == View.VISIBLE })
        // The expected text is the resource string resolved by the same activity, not a literal.
        assertEquals(ui.getString(R.string.network_error_message), ui.findViewById<TextView>(R.id.message).text.toString())

        host.server.start()
        // Clicks within 300 ms of the listener being set are ignored (DebouncedClickListener).
        Thread.sleep(350)
        ui.findViewById<View>(R.id.retry).performClick()
        assertTrue(host.idleUntil { card().visibility == View.GONE })
        // A non-empty feed shows that retry actually loaded the catalog, not just that it hid the
        // card.
        assertTrue(ui.getMainViewModel().user.feed.value.sneakers.isNotEmpty())
    }
}
