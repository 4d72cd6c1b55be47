package app.ui2

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.FragmentActivity
import by.elmera.ixvivel.sdk.IxvivelCoreSDK
import com.jakewharton.processphoenix.ProcessPhoenix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.Settings

@RunWith(RobolectricTestRunner::class)
class SpinnerListenerTest {
    @After
    fun stopApp() = stopKoin()


    @Test
    fun aNewQualityIsStoredAndRestartsTheAppTheStoredOneDoesNot() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The launcher activity the restart opens again.
        val launcher = ComponentName(activity, FragmentActivity::class.java)
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val settings = Settings(activity)
        val options = IxvivelCoreSDK.PipelineQuality.values().map { it.toString() }
        settings.setQuality(options[0])
        val listener = SpinnerListener(options, settings, activity)

        // The spinner reports its first selection, the stored quality: no restart.
        listener.onItemSelected(null, null, 0, 0)
        assertNull(shadowOf(activity).nextStartedActivity)

        listener.onItemSelected(null, null, 1, 1)
        assertEquals(options[1], settings.pipelineQuality())
        assertEquals(ProcessPhoenix::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
