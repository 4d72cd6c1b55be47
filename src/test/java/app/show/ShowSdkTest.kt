package app.show

import android.app.Application
import android.os.Build
import android.os.Looper
import by.elmera.ixvivel.sdk.IxvivelCoreSDK
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ShowSdkTest {
    private val dir = Files.createTempDirectory("show").toFile()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val listener = object : ShowListener {
        override fun onEvent(name: String, param: Pair<String, String>) {}
        override fun onError(error: Throwable, data: Any?) = throw error
        override fun <T> trace(name: String, block: () -> T): T = block()
    }

    private fun show(abi: String, libraryDir: String?): ShowSdk {
        ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_ABIS", arrayOf(abi))
        app.applicationInfo.nativeLibraryDir = libraryDir
        val config = Show.Config("key", File(dir, "data"), 1L shl 20, CameraSource.Image("still.png", 40),
            IxvivelCoreSDK.PipelineQuality.MEDIUM, lazy { File(dir, "photos").apply { mkdirs() } })
        return ShowSdk(app, config, listener)
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    @After
    fun tearDown() {
        IxviVelApi.getInstance().key = ""
    }

    @Test
    fun sessionGetsReadyLoadsModelAndStops() {
        val show: Show = show("arm64-v8a", System.getProperty("java.library.path"))
        show.prepare(app)
        waitFor { show.state.value == Show.State.Ready }

        val model = File(dir, "shoe").apply { mkdirs() }
        File(model, "shoe.rmdesc").writeText("model")
        var loaded = false
        show.render(model, { loaded = true }, { throw it })
        waitFor { loaded }
        assertEquals("shoe", IxviVelApi.getInstance().sessionManager.modelId)

        show.stop()
        assertEquals(Show.State.Idle, show.state.value)
        assertEquals(null, IxviVelApi.getInstance().sessionManager)
    }

    @Test
    fun initChecksGiveTheirOwnResults() {
        val unsupported = show("x86_64", System.getProperty("java.library.path"))
        unsupported.prepare(app)
        assertEquals(Show.State.Failed, unsupported.state.value)
        assertEquals(IxviVelApi.InitResult.DEVICE_UNSUPPORTED, ReflectionHelpers.getField<Any>(unsupported, "initResult"))

        val missing = show("arm64-v8a", dir.path)
        assertEquals(IxviVelApi.InitResult.LIBRARY_NOT_FOUND, ReflectionHelpers.getField<Any>(missing, "initResult"))
    }
}
