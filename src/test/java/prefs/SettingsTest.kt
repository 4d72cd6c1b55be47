/*
 * Checks that Settings stores its values in shared preferences, so that a new instance over the
 * same context reads them back. It also checks that load reads the raw debug flag and that migrate
 * moves the value under the old quality key into pipelineQuality and removes that key.
 */
package prefs

import api.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Stops Koin's global context after each test so that none is left over for the next one.
     */
    @After
    fun stopApp() = stopKoin()


    /**
     * Every Settings instance in a test is built over this same application context.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aValueWrittenSurvivesANewSettings() {
        // The value is typed as AppPreferences, so its properties are used through the interface.
        val first: AppPreferences = Settings(context)
        // Before anything is written, isFirstLaunch is true.
        assertTrue(first.isFirstLaunch)
        first.isFirstLaunch = false
        first.isOnboardingDone = true
        // A new instance reads what the first one stored.
        val again = Settings(context)
        assertFalse(again.isFirstLaunch)
        assertTrue(again.isOnboardingDone)
        // Two separate instances must return the same deviceId.
        assertEquals(again.deviceId(), Settings(context).deviceId())
    }

    @Test
    fun migrateMovesTheOldQualityAndLoadReadsTheDebugFlag() {
        val settings = Settings(context)
        // The old key and the debug flag are written straight into the preferences, bypassing
        // Settings' own setters.
        settings.preferences.edit().putString("quality", "MEDIUM").putBoolean("debug", true).commit()
        // Until load and migrate run, neither value written above is visible through Settings.
        assertEquals("", settings.pipelineQuality())
        assertFalse(settings.isDebug())
        settings.load()
        // load reads the debug flag, and migrate moves the old quality value into pipelineQuality.
        settings.migrate()
        assertTrue(settings.isDebug())
        assertEquals("MEDIUM", settings.pipelineQuality())
        // Once migrated, the old key is removed.
        assertFalse(settings.preferences.contains("quality"))
    }
}
