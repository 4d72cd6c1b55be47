/*
 * Robolectric tests of the onboarding screen's try_on button, run against an AppHost that starts
 * with each test instance and stops in tearDown. Each test launches the app, waits for the button,
 * waits out its click debounce, clicks, and then polls with idleUntil until the router stack has
 * TryOn at the bottom. When the camera permission is granted up front, the click goes straight on:
 * Show must reach Ready and the onboarding flag must be saved. When it is not granted, the test
 * answers the activity's runtime request itself with a denial, and the try-on screen must show its
 * warning container.
 */
package app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import app.show.Show
import by.elmera.apps.ixvivel.R
import gl.VideoSurfaceShadow
import gl.WindowEglShadow
import gl.WindowSurfaceShadow
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WindowSurfaceShadow::class, WindowEglShadow::class, VideoSurfaceShadow::class])
class OnboardingTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own started AppHost.
     */
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /**
     * Shared start for both tests: it launches the app, polls until the try_on view exists, and
     * returns the activity for the clicks.
     */
    private fun onboarding() = host.launch().also { ui ->
        assertTrue(host.idleUntil { ui.findViewById<View>(R.id.try_on) != null })
        Thread.sleep(300) // the button takes clicks once its 300 ms debounce has passed
    }

    @Test
    fun letsTryWithTheCameraPermissionPreparesTheSdkAndGoesOnToTryOn() {
        // Granting before launch means the click needs no runtime request, so no permission result
        // has to be delivered in this test.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        val ui = onboarding()
        ui.findViewById<View>(R.id.try_on).performClick()
        // firstOrNull reads the bottom of the stack, so the check still holds if another screen is
        // later pushed over TryOn.
        assertTrue(host.idleUntil { ui.getRouterViewModel().stack.value.firstOrNull() is Screen.TryOn })
        // Show is taken from Koin's global container, the same instance the app prepared.
        assertEquals(Show.State.Ready, GlobalContext.get().get<Show>().state.value)
        // Mode 0 is MODE_PRIVATE. Because the default is false, a key that was never written fails
        // the assertion.
        assertTrue(host.app.getSharedPreferences("settings", 0).getBoolean("isOnboardingDone", false))
    }

    @Test
    fun aDeniedPermissionStillGoesOnAndTheTryOnScreenWarns() {
        // No permission is granted here, so the click makes the activity request CAMERA at
        // runtime.
        val ui = onboarding()
        ui.findViewById<View>(R.id.try_on).performClick()
        // Robolectric records the request instead of showing a dialog, and the poll waits until
        // the click's request has been recorded.
        assertTrue(host.idleUntil { shadowOf(ui).lastRequestedPermission != null })
        val asked = shadowOf(ui).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The result is delivered by hand with the recorded request code and permissions, as the
        // system would deliver it, but with a denial.
        ui.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(host.idleUntil { ui.getRouterViewModel().stack.value.firstOrNull() is Screen.TryOn })
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.camera_permission_warning_container).visibility)
    }
}
