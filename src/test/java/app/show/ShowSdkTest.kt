/*
 * Robolectric tests of ShowSdk against the native IxviVel session, with the window surface and EGL
 * replaced by shadows. One fetches a studio model from a local catalog server, renders it, saves a
 * JPEG screenshot and stops the session. One shows that a renderer over a surface not yet laid out
 * reports one error and is dropped. One checks the two init results for an unsupported ABI and for
 * a missing library. Every ShowSdk is built by show(), which sets the device ABI and library dir
 * first, and tearDown resets Koin and the API singleton after each test.
 */
package app.show

import android.app.Application
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.SurfaceView
import androidx.activity.ComponentActivity
import api.ErrorStore
import api.FilterMode
import api.LaunchBlock
import api.User
import by.elmera.ixvivel.sdk.IxvivelCoreSDK
import by.elmera.ixvivel.sdk.utils.WSException
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import callback.ValueCallback
import catalog.CatalogServer
import gl.WindowEglShadow
import gl.WindowSurfaceShadow
import java.io.File
import java.nio.file.Files
import java.security.KeyPairGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WindowSurfaceShadow::class, WindowEglShadow::class])
class ShowSdkTest {
    /**
     * A fresh temp dir per test holds the data, cache and photo folders.
     */
    private val dir = Files.createTempDirectory("show").toFile()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The listener rethrows every error, so any error the SDK reports fails the test.
     */
    private val listener = object : ShowListener {
        override fun onEvent(name: String, param: Pair<String, String>) {}
        override fun onError(error: Throwable, data: Any?) = throw error
        override fun <T> trace(name: String, block: () -> T): T = block()
    }

    private fun show(abi: String, libraryDir: String?): ShowSdk {
        // The ABI and library dir are set before construction so that the init checks see them.
        ShadowBuild.setSupportedAbis(arrayOf(abi))
        app.applicationInfo.nativeLibraryDir = libraryDir
        // 1L shl 20 is 1,048,576 bytes. The camera is a still image, and the photos dir is made
        // only on first use.
        val config = Show.Config("key", File(dir, "data"), 1L shl 20, CameraSource.Image("still.png", 40),
            IxvivelCoreSDK.PipelineQuality.MEDIUM, lazy { File(dir, "photos").apply { mkdirs() } })
        return ShowSdk(app, config, listener)
    }

    private fun waitFor(what: () -> Boolean) {
        // Polls for up to 10 s, idling the main looper every 20 ms so posted work runs; the final
        // assert fails on timeout.
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    @After
    fun tearDown() {
        stopKoin()
        // Clears the singleton's key and threads so that the next test starts a new session.
        IxviVelApi.getInstance().apply { key = ""; storageThread = null; sessionThread = null }
    }

    @Test
    fun sessionLoadsAStudioModelAndTakesAWatermarkedPhoto() {
        // A 2048-bit RSA key is shared by the server and the user's config.
        val key = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
        val server = CatalogServer(key).start()
        val user = User.Impl(User.Config(key, "android", server.baseUrl, File(dir, "cache"), 1L shl 20, "", false),
            onError = { _, _ -> }, connectivity = object : ErrorStore {
                override val state = MutableStateFlow<LaunchBlock>({})
                override fun retry() {}
                override fun clear() {}
            }, scope = CoroutineScope(Dispatchers.IO))
        // Studio mode loads collections from the server's studio JSON.
        user.setState(FilterMode.Studio("${server.baseUrl}/studio/collection.json"))
        val sneaker = runBlocking { user.prepare(); user.collections.value.first() }
        // The render model is fetched while the server is still up.
        val model = runBlocking { user.studioRenderModel(sneaker) {} }
        // Everything after this runs with the server stopped, so the session works only from what
        // was already fetched.
        server.stop()

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val surface = SurfaceView(activity).also { activity.setContentView(it) }
        // Points the SDK at the JVM's own library path to find the native libraries.
        val show: Show = show("arm64-v8a", System.getProperty("java.library.path"))
        // Permission is set before prepare, which waits for Ready.
        show.setCameraPermission(true)
        show.prepare(activity)
        waitFor { show.state.value == Show.State.Ready }
        show.bindSurface(surface, {}, {})
        var loaded = false
        // A render error is thrown, which fails the test.
        show.render(model, { loaded = true }, { throw it })
        waitFor { loaded }
        // The session now holds the studio sneaker's model.
        assertEquals("ST-01", IxviVelApi.getInstance().sessionManager.modelId)

        val photo = show.saveScreenshot(sneaker, null, true)!!
        // The photo is named after the model id inside the photos dir.
        assertEquals(File(dir, "photos/ST-01.jpg"), photo)
        // FF D8 is the JPEG start-of-image marker.
        assertEquals(listOf(0xFF, 0xD8), photo.readBytes().take(2).map { it.toInt() and 0xFF })
        val jpeg = BitmapFactory.decodeFile(photo.path)
        // The screenshot has the surface's size.
        assertEquals(listOf(surface.width, surface.height), listOf(jpeg.width, jpeg.height))

        show.stop()
        assertEquals(Show.State.Idle, show.state.value)
        // Stopping clears the session manager as well as the state.
        assertEquals(null, IxviVelApi.getInstance().sessionManager)
    }

    @Test
    fun aRendererOverAnInvalidSurfaceReportsItsErrorAndIsNotKept() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val show: Show = show("arm64-v8a", System.getProperty("java.library.path"))
        show.setCameraPermission(true)
        show.prepare(activity)
        waitFor { show.state.value == Show.State.Ready }
        val errors = mutableListOf<WSException>()
        IxviVelApi.getInstance().sessionManager.apply {
            // A view that is not laid out has no valid surface yet.
            surfaceView = SurfaceView(activity)
            errorCallback = ValueCallback<WSException> { errors += it }
            // Every flag is set, so updateRenderer tries to build a renderer over the invalid
            // surface.
            surfaceReady = true; foreground = true; visibleFlag = true; active = true
            updateRenderer()
            // The failed renderer is not kept.
            assertEquals(null, renderer)
            active = false
            // The second update, with active off, must add no error of its own.
            updateRenderer()
        }
        // Only the one error from the failed renderer.
        assertEquals(1, errors.size)
        show.stop()
    }

    @Test
    fun initChecksGiveTheirOwnResults() {
        val unsupported = show("x86_64", System.getProperty("java.library.path"))
        // An x86_64-only device fails in prepare.
        unsupported.prepare(app)
        assertEquals(Show.State.Failed, unsupported.state.value)
        assertEquals(IxviVelApi.InitResult.DEVICE_UNSUPPORTED, ReflectionHelpers.getField<Any>(unsupported, "initResult"))

        // A library dir with no libraries in it.
        val missing = show("arm64-v8a", dir.path)
        // Read without calling prepare, so this result is already set once the ShowSdk is built.
        assertEquals(IxviVelApi.InitResult.LIBRARY_NOT_FOUND, ReflectionHelpers.getField<Any>(missing, "initResult"))
    }
}
