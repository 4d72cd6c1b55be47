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
    private var activity: ActivityController<Main.UI>? = null

    /** Robolectric has started the app once; the app starts again once its server setting points at the stand-in. */
    fun start(): AppHost {
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
        app.applicationInfo.nativeLibraryDir = File("target/native").absolutePath
        server = CatalogServer(GlobalContext.get().get<User.Config>()).start()
        app.getSharedPreferences("settings", 0).edit().putString("server_url", server.baseUrl).commit()
        stopKoin()
        app.onCreate()
        return this
    }

    /** Opens the app's activity, as the launcher (or a link, with [intent]) does. */
    fun launch(intent: Intent? = null): Main.UI =
        Robolectric.buildActivity(Main.UI::class.java, intent).setup().also { activity = it }.get()

    /** Closes the activity (it ends its own session), the stand-in and the app's Koin. */
    fun stop() {
        activity?.pause()?.stop()?.destroy()
        if (::server.isInitialized) server.stop()
        // The process ends: the SDK's process-wide state goes with it.
        IxviVelApi.instance = null
        stopKoin()
    }

    /** Runs the main looper (and the app's background work) until [condition] holds, at most 20 s. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return true
    }
}
