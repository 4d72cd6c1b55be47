/*
 * Robolectric UI tests that launch the app past onboarding, open the catalog from the try-on
 * screen and walk its Compose screens. They check the brand list, brand pages narrowed by filter
 * chips, the brands filter sheet, and the details screen with its buy link and try-on. Helpers
 * flatten the view tree and the semantics tree, then find and click nodes by their text. Each wait
 * polls host.idleUntil while it checks the router's current screen.
 */
package app.filter

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import api.User
import app.ui.FeedViewModel
import app.ui.Screen
import by.elmera.androidkicks.ui.Main
import by.elmera.apps.ixvivel.R
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import gl.WindowEglShadow
import gl.WindowSurfaceShadow
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CatalogScreensTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /**
     * Pre-order walk of a view and all of its descendants.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Pre-order walk of a semantics node and all of its children.
     */
    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /**
     * Throws if the node has no OnClick action.
     */
    private fun SemanticsNode.click() = config[SemanticsActions.OnClick].action!!.invoke()

    private fun List<SemanticsNode>.texts() = flatMap { it.texts() }

    /**
     * Clicks the first node whose texts contain the given text; throws NoSuchElementException when
     * none does.
     */
    private fun List<SemanticsNode>.click(text: String) = first { text in it.texts() }.click()

    /** A catalog screen's filter button: its toolbar's right one, which has no text. */
    private fun List<SemanticsNode>.clickFilter() =
        filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.texts().isEmpty() }.maxBy { it.boundsInRoot.right }.click()

    /** The merged semantics of the Compose screen that Main.UI shows for [screen], once it is on. */
    private fun Main.UI.screen(screen: Screen, ready: (List<SemanticsNode>) -> Boolean = { true }): List<SemanticsNode> {
        // Holds the last snapshot taken inside the wait, so the caller gets the nodes that passed
        // the ready check.
        var shown = emptyList<SemanticsNode>()
        // The route name is the failure message when the screen never comes up.
        assertTrue(screen.routeName(), host.idleUntil {
            // The fragment counts only once it is resumed, found by the screen's route name as its
            // tag.
            val view = supportFragmentManager.findFragmentByTag(screen.routeName())?.takeIf { it.isResumed }?.view
            // Exactly one Compose root is expected in the fragment's views; none or several gives
            // an empty node list.
            val root = view?.let { views(it).filterIsInstance<ViewRootForTest>().singleOrNull() }
            shown = root?.let { nodes(it.semanticsOwner.rootSemanticsNode) }.orEmpty()
            // Both the router state and the caller's ready check must hold in the same pass.
            getRouterViewModel().current.value == screen && ready(shown)
        })
        return shown
    }

    /**
     * The app from its start, onboarding done: the try-on screen, its family policy closed (or, for a returning user,
     * shown before), then the menu's catalog button.
     */
    private fun openCatalog(returning: Boolean = false): Main.UI {
        // The commit is synchronous and comes before launch, so the app reads these flags at
        // start.
        host.app.getSharedPreferences("settings", 0).edit()
            .putBoolean("isOnboardingDone", true).putBoolean("familyPolicyShown", returning).commit()
        val ui = host.launch()
        val router = ui.getRouterViewModel()
        // A new user sees the family policy first, and closing it leads on to the try-on screen.
        if (!returning) {
            assertTrue(host.idleUntil { router.current.value == Screen.FamilyPolicy })
            ui.supportFragmentManager.findFragmentByTag(Screen.FamilyPolicy.routeName())!!.requireView().findViewById<View>(R.id.close).performClick()
        } else {
            // The try-on screen's camera view has its surface and the SDK's session loads the first sneaker.
            assertTrue(host.idleUntil { IxviVelApi.getInstance()?.sessionManager?.modelId == "NV-100" })
        }
        val openCatalog = ui.findViewById<ImageView>(R.id.open_catalog)
        // Waits for the button to be enabled before the clicking loop starts.
        assertTrue(host.idleUntil { router.current.value is Screen.TryOn && openCatalog.isEnabled })
        // The button ignores taps in its first 300 ms.
        assertTrue(host.idleUntil { openCatalog.performClick(); router.current.value == Screen.Catalog })
        // The caller still waits for the catalog's content through screen().
        return ui
    }

    @Test
    fun afterTheSystemBackTheCatalogOpensAgain() {
        val ui = openCatalog()
        ui.screen(Screen.Catalog) { "Nova" in it.texts() }
        // System back returns from the catalog to the try-on screen.
        ui.onBackPressedDispatcher.onBackPressed()
        val openCatalog = ui.findViewById<ImageView>(R.id.open_catalog)
        assertTrue(host.idleUntil { ui.getRouterViewModel().current.value is Screen.TryOn && openCatalog.isEnabled })
        // Clicks again on each pass until the debounce lets a tap through.
        assertTrue(host.idleUntil { openCatalog.performClick(); ui.getRouterViewModel().current.value == Screen.Catalog })
        ui.screen(Screen.Catalog) { "Nova" in it.texts() }
    }

    /**
     * Read on each use, so it always reflects the feed as it is now.
     */
    private val sneakers get() = GlobalContext.get().get<User>().feed.value.sneakers

    @Test
    fun brandsThenABrandsSneakersThatAChipNarrowsAndClearAllRestores() {
        val ui = openCatalog()
        val brands = ui.screen(Screen.Catalog) { "Nova" in it.texts() }.texts()
        assertTrue(brands.toString(), listOf("Nova", "Arcline", "Tallo").all { it in brands })
        // A fresh query is taken after the wait, so the click uses current nodes.
        ui.screen(Screen.Catalog).click("Nova")

        // Models of the chosen brand, taken from the feed, which is the expected page content.
        val nova = sneakers.filter { it.brand == "Nova" }.map { it.model }
        val page = ui.screen(Screen.BrandPage) { nova.all { m -> m in it.texts() } }.texts()
        // No model of another brand may appear on the brand page.
        assertTrue(page.toString(), sneakers.filter { it.brand != "Nova" }.none { it.model in page })

        // The page's filter button (right of its back arrow) opens the sheet: a chip, then "View results".
        fun filter(vararg taps: String): Int {
            // Each call opens the sheet again from the brand page.
            ui.screen(Screen.BrandPage).clickFilter()
            // Waits on each tap until the sheet shows the "kids" chip, so the chips are loaded.
            taps.forEach { ui.screen(Screen.CatalogFilters) { s -> "kids" in s.texts() }.click(it) }
            ui.screen(Screen.CatalogFilters).click("View results")
            // Counts nodes whose text names a Nova model, i.e. the cards shown.
            val cards = { shown: List<SemanticsNode> -> shown.count { n -> n.texts().any { it in nova } } }
            // Waits until at least one card is back on the page before counting.
            return cards(ui.screen(Screen.BrandPage) { cards(it) > 0 })
        }
        // The expected count comes from the feed: Nova sneakers tagged "kids".
        assertEquals(sneakers.count { it.brand == "Nova" && "kids" in it.genderTags }, filter("kids"))
        // "Clear all" then "View results" must bring back every Nova card.
        assertEquals(nova.size, filter("Clear all"))
    }

    @Test
    @Config(shadows = [WindowSurfaceShadow::class, WindowEglShadow::class])
    fun onceTheCameraViewHasRunTheBrandListsFilterSheetNarrowsToAChosenBrand() {
        // The try-on screen's camera view runs only with camera permission granted.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        // As a returning user the policy is skipped, so openCatalog waits for the SDK session's
        // first model instead.
        val ui = openCatalog(returning = true)
        ui.screen(Screen.Catalog) { "Nova" in it.texts() }.clickFilter()
        ui.screen(Screen.CatalogFilters) { "Brands" in it.texts() }.click("Brands")
        // The brands sheet is its own screen, opened from the filter sheet.
        ui.screen(Screen.BrandsFilter) { "Tallo" in it.texts() }.click("Tallo")
        ui.screen(Screen.BrandsFilter).click("View results")
        // Back on the filter sheet, the chosen brand shows there before the results are applied.
        ui.screen(Screen.CatalogFilters) { "Tallo" in it.texts() }.click("View results")
        val tallo = sneakers.filter { it.brand == "Tallo" }.map { it.model }
        // Results from the brand list go to SneakersPage, not BrandPage.
        val shown = ui.screen(Screen.SneakersPage) { tallo.all { m -> m in it.texts() } }.texts()
        assertTrue(shown.toString(), sneakers.filter { it.brand != "Tallo" }.none { it.model in shown })
    }

    @Test
    fun detailsBuyInTheStoreAndTryOnWithThatSneaker() {
        val ui = openCatalog()
        ui.screen(Screen.Catalog) { "Arcline" in it.texts() }.click("Arcline")
        val sneaker = sneakers.first { it.model == "Baseline Mid" }
        // Opens the details of one known sneaker from its brand page.
        ui.screen(Screen.BrandPage) { sneaker.model in it.texts() }.click(sneaker.model)

        val details = ui.screen(Screen.CatalogSneakerDetails) { "TRY ON" in it.texts() }
        assertTrue(details.texts().toString(), sneaker.title in details.texts())
        // The buy button's label carries the sneaker's price.
        details.click("BUY FOR ${sneaker.price}")
        // Takes the activity started by the buy click off Robolectric's queue of started
        // activities.
        val intent = shadowOf(ui).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(sneaker.url, intent.dataString)

        details.click("TRY ON")
        // Try-on returns to the fragment tagged "feed".
        assertTrue(host.idleUntil { ui.supportFragmentManager.findFragmentByTag("feed")?.isResumed == true })
        assertEquals(Screen.CatalogTryOn(), ui.getRouterViewModel().current.value)
        // The details screen hands its sneaker to the shared FeedViewModel.
        assertEquals(sneaker, ui.getViewModel<FeedViewModel>().selectedSneaker.value)
    }
}
