package app.koin

import analytics.FirebaseAnalytics2
import android.util.Log
import by.elmera.network.Collection
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import reporting.CrashReporter

@RunWith(RobolectricTestRunner::class)
class CrashAnalyticsLoggerTest {
    @After
    fun stopApp() = stopKoin()


    private val context = RuntimeEnvironment.getApplication()

    private fun <T> waitFor(read: () -> T?): T {
        repeat(200) { read()?.let { return it }; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    @Test
    fun aSneakerEventReachesAmplitudeAndFacebook() {
        // Facebook's own debug switch: each app event it creates goes to the log.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        val sink = CrashAnalyticsLogger(context, "device-1")
        waitFor { (sink.loggers.last() as FirebaseAnalytics2).firebase }

        sink.logSneakerSelected(Collection.Sneaker("m-42", "Runner", "Kicks Co", null, null), 3, Source.STUDIO)

        // Amplitude's own store of events waiting for upload (its client keeps the first context it was given).
        val client = Amplitude.getInstance()
        val store = AmplitudeClient::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.get(client)
        val events = store.javaClass.getDeclaredMethod("getEvents", Long::class.java, Long::class.java).apply { isAccessible = true }
        val stored = waitFor {
            @Suppress("UNCHECKED_CAST")
            (events.invoke(store, -1L, -1L) as List<JSONObject>).firstOrNull { it.getString("event_type") == "Sneaker selected" }
        }
        val facebook = waitFor {
            ShadowLog.getLogsForTag("FacebookSDK.AppEvents").firstOrNull { it.msg.startsWith("Created app event") }
        }
        val fbEvent = JSONObject(facebook.msg.substringAfter("'").substringBeforeLast("'"))
        for (props in listOf(stored.getJSONObject("event_properties"), fbEvent)) {
            assertEquals("m-42", props.getString("SKU"))
            assertEquals("Runner", props.getString("Model"))
            assertEquals("Kicks Co", props.getString("Brand"))
            assertEquals("studio", props.getString("source"))
            assertEquals("3", props.getString("Position"))
        }
        assertEquals("Sneaker selected", fbEvent.getString("_eventName"))
    }

    @Test
    fun logErrorReachesCrashReporting() {
        FirebaseApp.initializeApp(context)
        CrashAnalyticsLogger(context, "device-1").logError(IllegalStateException("boom"), "render model failed")
        val entry = ShadowLog.getLogsForTag(CrashReporter.TAG).single()
        assertEquals(Log.ERROR, entry.type)
        assertEquals("[device-1] render model failed", entry.msg)
        assertEquals("boom", entry.throwable.message)
    }
}
