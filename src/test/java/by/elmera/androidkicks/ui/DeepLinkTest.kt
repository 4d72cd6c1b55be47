/*
 * Tests for links that reach the app as ACTION_VIEW intents pointing at the test server, with the
 * action given in the query string. A demo_link opens a studio collection, where choices and
 * scrolls load models. A brand link opens the brand page, whether at launch or sent with newIntent
 * to the running activity. The tests check that back leads to a single menu and reloads the user,
 * and that a rotation neither changes the route nor handles the link again. The brand page's text
 * is read through Compose semantics, so the helpers flatten both the view tree and the semantics
 * tree.
 */
package by.elmera.androidkicks.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.collection.ui.StudioFeedFragment
import app.ui.FeedFragment
import app.ui.MenuFragment
import app.ui.Screen
import app.ui2.BrandPageFragment
import by.elmera.apps.ixvivel.R
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import host.AppHost
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /**
     * The URL is the server's base URL followed by /?query, so brand=Arcline gives
     * base/?brand=Arcline.
     */
    private fun launch(query: String) = host.launch(Intent(Intent.ACTION_VIEW, Uri.parse("${host.server.baseUrl}/?$query")))

    /**
     * Returns the view and all its descendants in depth-first pre-order. A view that is not a
     * ViewGroup adds only itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Flattens a semantics tree the same way, with the parent first and then each child's subtree.
     */
    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    /**
     * Compose hosts appear in the view tree as ViewRootForTest. Each node's Text property gives
     * its displayed strings, and a node without one adds nothing.
     */
    private fun texts(v: View) = views(v).filterIsInstance<ViewRootForTest>()
        .flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
        .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    // A user's tap comes later than the app's click debounce (300 ms from the view's set-up).
    private fun tap(view: View) {
        Thread.sleep(350)
        view.performClick()
    }

    @Test
    fun aDemoLinkListsTheStudioCollectionAndAChoiceLoadsItsModelThroughShow() {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        // demo_link names a collection JSON that the test server serves.
        val ui = launch("demo_link=${host.server.baseUrl}/studio/collection.json")
        // A first launch: onboarding's "Let's try" prepares the try-on session, then the studio opens.
        assertTrue(host.idleUntil { ui.findViewById<View>(R.id.try_on)?.isShown == true })
        tap(ui.findViewById<View>(R.id.try_on))
        val list = { ui.findViewById<RecyclerView?>(R.id.collection) }
        // childCount counts the rows that have been laid out. This collection has two.
        assertTrue(host.idleUntil { list()?.childCount == 2 })
        assertEquals("Studio Runner", list()!!.getChildAt(0).findViewById<TextView>(R.id.model)!!.text.toString())
        assertEquals("Arcline", list()!!.getChildAt(1).findViewById<TextView>(R.id.brand)!!.text.toString())

        // Tapping the second row, the Arcline item, must open the studio feed and load ST-02.
        tap(list()!!.getChildAt(1))
        assertTrue(host.idleUntil { ui.supportFragmentManager.findFragmentByTag("feed") is StudioFeedFragment })
        assertTrue(host.idleUntil { IxviVelApi.getInstance().sessionManager?.modelId == "ST-02" })
        // In the studio feed, a scroll that settles on another sneaker loads that one.
        ui.findViewById<RecyclerView>(R.id.feed)!!.smoothScrollToPosition(0)
        assertTrue(host.idleUntil { IxviVelApi.getInstance().sessionManager?.modelId == "ST-01" })
    }

    @Test
    fun aBrandLinkShowsTheBrandPageAndBackReturnsToTheMenuAndSignsOut() {
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("isOnboardingDone", true).commit()
        val ui = launch("brand=Arcline")
        // The safe cast yields null until the brand page fragment has been added, so the poll can
        // keep retrying.
        val page = { ui.supportFragmentManager.findFragmentByTag(Screen.BrandPage.routeName()) as? BrandPageFragment }
        // Waits until the Compose content shows the brand description.
        assertTrue(host.idleUntil { page()?.view?.let { "Court and lifestyle classics." in texts(it) } == true })

        val user = ui.getMainViewModel().user
        // Signing out loads the user again: its loading flag goes up and back down.
        val loads = mutableListOf<Boolean>()
        // The collector starts before back is pressed, so the load that back triggers is recorded.
        ui.lifecycleScope.launch { user.isLoading.collect { loads += it } }
        ui.onBackPressedDispatcher.onBackPressed()
        assertTrue(host.idleUntil { ui.supportFragmentManager.findFragmentByTag("feed") is FeedFragment })
        assertTrue(ui.getRouterViewModel().stack.value.firstOrNull() is Screen.TryOn)
        // A true somewhere and a false at the end mean a load started and then finished.
        assertTrue(host.idleUntil { loads.lastOrNull() == false && true in loads })
    }

    @Test
    fun aBrandLinkOverTheTryOnScreenGoesBackToItsOneMenu() {
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("isOnboardingDone", true).commit()
        val ui = host.launch()
        assertTrue(host.idleUntil { ui.supportFragmentManager.findFragmentByTag("feed") is FeedFragment })
        // newIntent hands the link to the running activity, as when a link arrives while the app
        // is open.
        host.activity!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${host.server.baseUrl}/?brand=Arcline")))
        assertTrue(host.idleUntil { ui.supportFragmentManager.findFragmentByTag(Screen.BrandPage.routeName()) is BrandPageFragment })
        ui.onBackPressedDispatcher.onBackPressed()
        assertTrue(host.idleUntil { ui.supportFragmentManager.findFragmentByTag("feed") is FeedFragment })
        // Exactly one MenuFragment must remain after coming back from the brand page.
        assertEquals(1, ui.supportFragmentManager.fragments.count { it is MenuFragment })
    }

    @Test
    fun aRotationOnTheBrandPageKeepsItWithoutHandlingTheLinkAgain() {
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("isOnboardingDone", true).commit()
        val router = launch("brand=Arcline").getRouterViewModel()
        assertTrue(host.idleUntil { router.current.value == Screen.BrandPage })
        val screens = mutableListOf<Any?>()
        // The collector runs in the router's viewModelScope, which outlives the recreated
        // activity, so it sees every route through the rotation.
        router.viewModelScope.launch { router.current.collect { screens += it } }
        // recreate simulates a rotation, and get returns the new activity.
        val ui = host.activity!!.recreate().get()
        // Three seconds of looper time give any repeated handling of the link a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // distinct folds repeated emissions, so a single BrandPage means the route never changed.
        assertEquals(listOf(Screen.BrandPage), screens.distinct())
        assertTrue(ui.supportFragmentManager.findFragmentByTag(Screen.BrandPage.routeName()) is BrandPageFragment)
    }
}
