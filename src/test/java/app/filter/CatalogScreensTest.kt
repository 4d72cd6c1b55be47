package app.filter

import analytics.AnalyticsSink
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import api.ErrorStore
import api.LaunchBlock
import api.User
import android.content.Intent
import app.koin.CatalogViewModelFactory
import app.koin.DetailsViewModelFactory
import app.koin.CrashAnalyticsLogger
import app.koin.ProfileViewModelFactory
import app.navigation.Router
import app.ui.Screen
import app.ui2.BrandFragment
import app.ui.ShowComposable
import app.ui2.ShoeFragment
import app.ui2.ToggleFragment
import catalog.CatalogServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.security.KeyPairGenerator
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CatalogScreensTest {
    private val privateKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
    private val server = CatalogServer(privateKey).start()
    private val cacheDir = Files.createTempDirectory("cache").toFile()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val connectivity = object : ErrorStore {
        override val state = MutableStateFlow<LaunchBlock>({})
        override fun retry() {}
        override fun clear() {}
    }
    private val user = User.Impl(
        User.Config(privateKey, "android", server.baseUrl, cacheDir, 300L shl 20, "", false),
        onError = { _, _ -> }, connectivity = connectivity, scope = scope
    )

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        scope.cancel()
        cacheDir.deleteRecursively()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    // The merged semantics of the fragment's Compose content: one node per clickable row or button.
    private fun FragmentActivity.show(fragment: Fragment): List<SemanticsNode> {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        idle()
        val root = views(fragment.requireView()).filterIsInstance<ViewRootForTest>().single()
        return nodes(root.semanticsOwner.rootSemanticsNode)
    }

    private fun List<SemanticsNode>.click(text: String) =
        first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .config[SemanticsActions.OnClick].action!!.invoke()

    private fun start(): Pair<FragmentActivity, Router> {
        runBlocking { user.prepare() }
        stopKoin()
        startKoin {
            modules(module {
                single<User> { user }
                single<AnalyticsSink> { CrashAnalyticsLogger(RuntimeEnvironment.getApplication(), "test") }
                viewModel<Catalog.Model>(definition = CatalogViewModelFactory)
                viewModel<ShowComposable.ShowViewModel>(definition = DetailsViewModelFactory)
                viewModel<Router>(definition = ProfileViewModelFactory)
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Main.UI makes the activity's router with its saved state; the screens then share it.
        return activity to activity.getStateViewModel<Router>()
    }

    @Test
    fun aBrandNarrowsTheResultsAndClearAllRestoresThem() {
        val (activity, router) = start()
        val all = user.feed.value.sneakers

        val catalog = activity.show(BrandFragment())
        catalog.click("Nova")
        idle()
        val model = activity.getViewModel<Catalog.Model>()
        assertEquals(Screen.BrandPage, router.current.value)
        assertEquals("Nova", model.selectedBrand.value.name)
        val nova = model.filteredSneakers.value
        assertTrue(nova.toString(), nova.isNotEmpty() && nova.size < all.size && nova.all { it.brand == "Nova" })

        // The catalog's filter button opens the sheet, whose "Clear all" drops the brand.
        Catalog.EmptyStateAction(model, router).invoke()
        assertEquals(Screen.CatalogFilters, router.current.value)
        activity.show(ShoeFragment()).click("Clear all")
        idle()
        assertEquals(all, model.filteredSneakers.value)
    }

    @Test
    fun detailsShowTheSneakerTryOnAndBuyInTheBrowser() {
        val (activity, router) = start()
        val sneaker = user.feed.value.sneakers.first()
        user.sneaker.value = sneaker

        val details = activity.show(ToggleFragment())
        val texts = details.flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        assertTrue(texts.toString(), sneaker.title in texts && sneaker.subtitle.uppercase() in texts)
        details.click("TRY ON")
        assertEquals(Screen.CatalogTryOn(), router.current.value)

        details.click("BUY FOR ${sneaker.price}".uppercase())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(sneaker.url, intent.dataString)
    }
}
