// The host's part of a run under Robolectric (a phone's part that the JVM lacks): the catalog server stand-in,
// the app's server setting pointed at it, the SDK's native library and ABI as on a phone, then the app's start.
package host

import android.app.Application
import android.content.Intent
import android.os.Looper
import api.User
import by.elmera.androidkicks.ui.Main
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import catalog.CatalogServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.io.File
import java.time.Duration

class AppHost {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var server: CatalogServer
    var activity: ActivityController<Main.UI>? = null
        private set

    /** Robolectric has started the app once; the app starts again once its server setting points at the stand-in. */
    fun start(): AppHost {
        keepAnalyticsHere()
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
        app.applicationInfo.nativeLibraryDir = File("target/native").absolutePath
        server = CatalogServer(GlobalContext.get().get<User.Config>()).start()
        app.getSharedPreferences("settings", 0).edit().putString("server_url", server.baseUrl).commit()
        stopKoin()
        app.onCreate()
        keepAnalyticsHere()
        return this
    }

    /**
     * The analytics SDKs' own switches, set once the app has started them: their events still reach each SDK's
     * entry point and store, and nothing of theirs leaves this machine (no upload, no auto-logging, AppsFlyer stopped).
     */
    private fun keepAnalyticsHere() {
        Amplitude.getInstance().setOffline(true)
        AppsFlyerLib.getInstance().stop(true, app)
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY)
        FacebookSdk.setAutoInitEnabled(false)
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.setAdvertiserIDCollectionEnabled(false)
    }

    /** Opens the app's activity, as the launcher (or a link, with [intent]) does. */
    fun launch(intent: Intent? = null): Main.UI =
        Robolectric.buildActivity(Main.UI::class.java, intent).setup().also { activity = it }.get()

    /** Closes the activity (it ends its own session), the stand-in and the app's Koin. */
    fun stop() {
        activity?.pause()?.stop()?.destroy()
        // What the activity's end posted runs, as a phone's looper goes on: Robolectric clears the looper before the
        // next test, and a post it drops would leave process-wide dispatchers (Compose's) waiting for it.
        shadowOf(Looper.getMainLooper()).idle()
        if (::server.isInitialized) server.stop()
        // The process ends: the SDK's process-wide state goes with it.
        IxviVelApi.instance = null
        stopKoin()
    }

    /** Runs [block] off the main thread, as the app's own work does, while the main looper runs. */
    fun <T> await(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        check(idleUntil { job.isCompleted }) { "still running" }
        return runBlocking { job.await() }
    }

    /** Runs the main looper (and the app's background work) until [condition] holds, at most 60 s. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return true
    }
}
