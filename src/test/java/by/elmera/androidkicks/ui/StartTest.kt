package by.elmera.androidkicks.ui

import app.ui.FeedFragment
import app.ui.OnboardingFragment
import app.ui.Screen
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import reporting.CrashReporter

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    @Test
    fun splashRoutesAFirstLaunchToOnboarding() {
        val ui = host.launch()
        assertTrue(host.idleUntil { ui.getRouterViewModel().current.value == Screen.Onboarding })
        assertEquals(listOf(Screen.Splash, Screen.Onboarding), ui.getRouterViewModel().stack.value)
        assertTrue(ui.supportFragmentManager.findFragmentByTag(Screen.Onboarding.routeName()) is OnboardingFragment)
    }

    @Test
    fun splashRoutesALaterLaunchToTheTryOnScreen() {
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("isOnboardingDone", true).commit()
        val ui = host.launch()
        // Splash resets the stack to the try-on screen (which may then open the family policy over it).
        assertTrue(host.idleUntil { ui.getRouterViewModel().stack.value.firstOrNull() is Screen.TryOn })
        assertTrue(ui.supportFragmentManager.findFragmentByTag("feed") is FeedFragment)
    }

    @Test
    fun withoutPlayServicesTheErrorDialogShowsItIsLoggedAndStartGoesOn() {
        val ui = host.launch()
        assertTrue(host.idleUntil { ui.getRouterViewModel().current.value == Screen.Onboarding })
        assertTrue(ui.supportFragmentManager.findFragmentByTag("GooglePlayServicesErrorDialog")?.isAdded == true)
        assertTrue(ShadowLog.getLogsForTag(CrashReporter.TAG).any { it.msg.endsWith("No services. ConnectionResult: 9") })
    }
}
