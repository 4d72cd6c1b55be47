package app.ui

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.show.Show
import by.elmera.apps.ixvivel.R
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import gl.WindowEglShadow
import gl.WindowSurfaceShadow
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WindowSurfaceShadow::class, WindowEglShadow::class])
class TryOnTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    // A later launch: onboarding and the family policy are behind the user.
    private fun tryOn() = host.app.getSharedPreferences("settings", 0).edit()
        .putBoolean("isOnboardingDone", true).putBoolean("familyPolicyShown", true).commit()
        .let { host.launch() }

    private val show get() = GlobalContext.get().get<Show>()

    @Test
    fun choosingASneakerInTheCarouselLoadsItsModel() {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        val ui = tryOn()
        val feed = { ui.findViewById<RecyclerView>(R.id.feed) }
        // The carousel lists the stand-in's sneakers; the first one's model loads.
        assertTrue(host.idleUntil { (feed()?.adapter?.itemCount ?: 0) == 8 && IxviVelApi.getInstance().sessionManager?.modelId == "NV-100" })
        Thread.sleep(300) // the first load settles; the items take clicks once their 300 ms debounce has passed
        shadowOf(Looper.getMainLooper()).idle()
        val progress = ui.findViewById<View>(R.id.progress)!!
        var progressShown = false
        feed()!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The stand-in's download is instant: the main looper is run a task at a time to see the progress come and go.
        val end = System.currentTimeMillis() + 20_000
        while (!(progressShown && progress.visibility == View.GONE) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            progressShown = progressShown || progress.visibility == View.VISIBLE
        }
        assertTrue(progressShown)
        assertEquals("NV-110", IxviVelApi.getInstance().sessionManager.modelId)
    }

    @Test
    fun withoutTheCameraPermissionTheWarningShowsAndTheCameraStaysOff() {
        val ui = tryOn()
        assertTrue(host.idleUntil { ui.findViewById<View>(R.id.feed) != null && show.state.value == Show.State.Ready })
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.camera_permission_warning_container)!!.visibility)
        assertFalse(IxviVelApi.getInstance().sessionManager.session.cameraEnabled)
    }
}
