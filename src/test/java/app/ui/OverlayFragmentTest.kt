package app.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import api.ErrorStore
import api.User
import app.koin.ApiClientProvider
import app.koin.FilterViewModelFactory
import app.navigation.Router
import by.elmera.apps.ixvivel.R
import catalog.CatalogServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.androidx.viewmodel.scope.emptyState
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.security.KeyPairGenerator

@RunWith(RobolectricTestRunner::class)
class OverlayFragmentTest {
    private val privateKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
    private val server = CatalogServer(privateKey).start().also { it.stop() }
    private val cacheDir = Files.createTempDirectory("cache").toFile()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        scope.cancel()
        cacheDir.deleteRecursively()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun aNetworkErrorShowsItsMessageAndRetryLoadsTheCatalogAndHidesTheCard() {
        stopKoin()
        val koin = startKoin {
            modules(module {
                single<ErrorStore>(definition = ApiClientProvider)
                single<User> {
                    User.Impl(User.Config(privateKey, "android", server.baseUrl, cacheDir, 300L shl 20, "", false),
                        { _, _ -> }, get(), scope)
                }
                viewModel<NetworkStatusViewModel>(definition = FilterViewModelFactory)
                viewModel { Router(it.get(), Router.RouteNameListener {}) }
            })
        }.koin
        val user = koin.get<User>()
        // The server is down: the load fails and its retry is queued.
        runBlocking { user.prepare() }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.getStateViewModel<Router>(state = emptyState()).push(Screen.TryOn())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, OverlayFragment()).commitNow()
        val card = activity.findViewById<View>(R.id.error)
        idleUntil { card.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals(activity.getString(R.string.network_error_message), activity.findViewById<TextView>(R.id.message).text.toString())

        server.start()
        Thread.sleep(350)
        activity.findViewById<View>(R.id.retry).performClick()
        idleUntil { card.visibility == View.GONE }
        assertEquals(View.GONE, card.visibility)
        assertTrue(user.feed.value.sneakers.isNotEmpty())
        assertTrue(user.store.queue.value.isEmpty())
    }
}
