package app.collection.ui

import analytics.AnalyticsSink
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import api.ErrorStore
import api.FilterMode
import api.User
import app.koin.ApiClientProvider
import app.koin.CollectionViewModelFactory
import app.koin.StudioFeedViewModelFactory
import app.navigation.Router
import app.ui.Screen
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
class StudioCollectionTest {
    private val privateKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
    private val server = CatalogServer(privateKey).start()
    private val cacheDir = Files.createTempDirectory("cache").toFile()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val events = mutableListOf<String>()

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        scope.cancel()
        cacheDir.deleteRecursively()
    }

    @Test
    fun theStudioListsTheCollectionAndAChoiceOpensItsFeed() {
        stopKoin()
        val koin = startKoin {
            modules(module {
                single<ErrorStore>(definition = ApiClientProvider)
                single<User> {
                    User.Impl(User.Config(privateKey, "android", server.baseUrl, cacheDir, 300L shl 20, "", false),
                        { _, _ -> }, get(), scope)
                }
                single<AnalyticsSink> {
                    object : AnalyticsSink {
                        override fun logEvent(name: String, vararg params: Pair<String, Any>) { events += name }
                        override fun logError(throwable: Throwable, message: String) {}
                    }
                }
                viewModel<CollectionViewModel>(definition = CollectionViewModelFactory)
                viewModel<StudioFeedViewModel>(definition = StudioFeedViewModelFactory)
                viewModel { Router(it.get(), Router.RouteNameListener {}) }
            })
        }.koin
        val user = koin.get<User>()
        user.setState(FilterMode.Studio("${server.baseUrl}/studio/collection.json"))
        runBlocking { user.prepare() }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val router = activity.getStateViewModel<Router>(state = emptyState())
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, StudioCollectionFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.collection)
        assertEquals(2, list.childCount)
        assertEquals("Studio Runner", list.getChildAt(0).findViewById<TextView>(R.id.model).text.toString())
        assertEquals("Arcline", list.getChildAt(1).findViewById<TextView>(R.id.brand).text.toString())
        assertTrue("Collection received" in events)

        Thread.sleep(350)
        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ST-02", user.collection.value?.id)
        assertTrue(router.current.value is Screen.StudioTryOn)

        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, StudioFeedFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val feed = activity.findViewById<RecyclerView>(R.id.feed)
        assertEquals(2, feed.adapter!!.itemCount)
        // A scroll that settles selects the sneaker it snaps to.
        feed.smoothScrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue("Sneaker selected" in events)
        assertEquals("ST-01", user.collection.value?.id)
    }
}
