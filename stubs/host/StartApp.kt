// The README's start command: runs the app under Robolectric (the host) from App and Main.UI, with the catalog
// stand-in running and the server setting pointed at it, and writes a PNG of what shows to target/start.png.
package host

import android.graphics.Bitmap
import android.graphics.Canvas
import app.ui.Screen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val host = AppHost().start()
        try {
            val ui = host.launch()
            // The first launch: Splash plays, then routes on to onboarding.
            host.idleUntil { ui.supportFragmentManager.findFragmentByTag(Screen.Onboarding.routeName())?.view?.isLaidOut == true }
            val root = ui.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Started: ${ui.getRouterViewModel().current.value}; screenshot target/start.png")
        } finally {
            host.stop()
        }
    }
}
