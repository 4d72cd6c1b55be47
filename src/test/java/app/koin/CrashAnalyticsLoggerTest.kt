/*
 * Robolectric tests of the analytics sink. One flings the try-on carousel and reads the "Sneaker
 * selected" event back from the Amplitude client's pending store by reflection and from Facebook's
 * debug log, checking that both carry the same properties. The other checks that logError writes
 * one error entry under the crash reporter's tag, with the device id in front of the message.
 */
package app.koin

import analytics.AnalyticsSink
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import by.elmera.apps.ixvivel.R
import com.amplitude.api.Amplitude
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import host.AppHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import reporting.CrashReporter

@RunWith(RobolectricTestRunner::class)
class CrashAnalyticsLoggerTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    @Test
    fun choosingASneakerOnTheTryOnScreenSendsItsEventToTheSdks() {
        // Facebook's own debug switch: each app event it creates goes to the log.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        // Skips onboarding and the family policy so that launch lands straight on the try-on feed.
        host.app.getSharedPreferences("settings", 0).edit()
            .putBoolean("isOnboardingDone", true).putBoolean("familyPolicyShown", true).commit()
        val ui = host.launch()
        lateinit var feed: RecyclerView
        // Waits for the feed list to have more than one child and keeps a reference to it for the
        // gesture.
        assertTrue(host.idleUntil { ui.findViewById<RecyclerView>(R.id.feed)?.also { feed = it }?.let { it.childCount > 1 } == true })

        // Amplitude's own store of events waiting for upload (its client keeps the first context it was given,
        // and the events of earlier tests: only those after the fling count).
        val client = Amplitude.getInstance()
        // Reaches the client's private store through the field named dbHelper.
        val store = client.javaClass.getDeclaredField("dbHelper").apply { isAccessible = true }.get(client)
        // The private getEvents(long, long) method, made callable; it is always called with -1 for
        // both arguments.
        val events = store.javaClass.getDeclaredMethod("getEvents", Long::class.java, Long::class.java).apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val storedEvents = { events.invoke(store, -1L, -1L) as List<JSONObject> }
        // Events stored so far are skipped, so only those caused by the fling are checked.
        val before = storedEvents().size

        // The user flings the carousel on: it snaps to the sneaker after the one in its centre (the third).
        val y = feed.height / 2f
        // The drag starts at 60% of the width and moves left in ten 8 px steps every 10 ms, ending
        // 80 px left at 110 ms.
        val start = SystemClock.uptimeMillis()
        val x = feed.width * 0.6f
        feed.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) feed.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x - i * 8, y, 0))
        feed.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x - 80, y, 0))

        var stored: JSONObject? = null
        var facebook: String? = null
        assertTrue(host.idleUntil {
            // Takes the last matching event among those newer than the count taken before the
            // fling.
            stored = storedEvents().drop(before).lastOrNull { it.getString("event_type") == "Sneaker selected" }
            // The Facebook log line that quotes the event name, if any.
            facebook = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").lastOrNull { "\"Sneaker selected\"" in it.msg }?.msg
            stored != null && facebook != null
        })
        // The event JSON sits between the first and last single quote of the log message.
        val fbEvent = JSONObject(facebook!!.substringAfter("'").substringBeforeLast("'"))
        assertEquals("Sneaker selected", fbEvent.getString("_eventName"))
        // Both SDKs must get the same properties.
        for (props in listOf(stored!!.getJSONObject("event_properties"), fbEvent)) {
            assertEquals("NV-200", props.getString("SKU"))
            assertEquals("Pacer Kids", props.getString("Model"))
            assertEquals("Nova", props.getString("Brand"))
            assertEquals("catalog", props.getString("source"))
            // Position "2" is the third card counted from zero, as the fling comment says.
            assertEquals("2", props.getString("Position"))
        }
    }

    @Test
    fun logErrorReachesCrashReporting() {
        GlobalContext.get().get<AnalyticsSink>().logError(IllegalStateException("boom"), "render model failed")
        // single() requires exactly one entry under the tag.
        val entry = ShadowLog.getLogsForTag(CrashReporter.TAG).single()
        assertEquals(Log.ERROR, entry.type)
        // The device id stored in settings becomes the message's bracketed prefix.
        val deviceId = host.app.getSharedPreferences("settings", 0).getString("device_id", null)
        assertEquals("[$deviceId] render model failed", entry.msg)
        assertEquals("boom", entry.throwable.message)
    }
}
