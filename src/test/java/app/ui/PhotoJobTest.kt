/*
 * Covers the flows around the share screen and the upload consent dialog. The first test is a
 * returning user with the camera permission who picks the second sneaker, takes a photo and lands
 * on Share. It checks where the photo file was written and its name, and the content URI that the
 * ACTION_SEND intent carries, and then closes back to TryOn. The second test leaves the family
 * policy unseen: pressing back on it opens UploadConsent, and disagreeing there returns to
 * FamilyPolicy without starting any activity. The helpers find dialogs by route tag and pair each
 * click with a wait for its result.
 */
package app.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.DialogFragment
import api.User
import app.navigation.Router
import by.elmera.androidkicks.ui.Main
import by.elmera.apps.ixvivel.R
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import gl.WindowEglShadow
import gl.WindowSurfaceShadow
import host.AppHost
import host.ImageDecoderFdShadow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WindowSurfaceShadow::class, WindowEglShadow::class, ImageDecoderFdShadow::class])
class PhotoJobTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own started AppHost.
     */
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /**
     * Finds the dialog fragment under a route tag. The cast fails if no DialogFragment holds that
     * tag, and requireDialog throws if the fragment has no dialog.
     */
    private fun dialog(ui: Main.UI, tag: String) =
        (ui.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()

    /**
     * Shared click step: it waits past the debounce, clicks, and then polls the then condition
     * through idleUntil, which must succeed for the assertion to pass.
     */
    private fun click(ui: Main.UI, id: Int, router: Router, then: () -> Boolean) {
        // Clicks within 300 ms of binding are ignored (DebouncedClickListener).
        Thread.sleep(350)
        ui.findViewById<View>(id).performClick()
        assertTrue(host.idleUntil(then))
    }

    @Test
    fun aReturningUsersPhotoOfAChosenSneakerIsSharedAsItsContentUriAndCloseReturns() {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        // Both flags are set, so neither onboarding nor the family policy dialog gets in the way.
        host.app.getSharedPreferences("settings", 0).edit()
            .putBoolean("isOnboardingDone", true).putBoolean("familyPolicyShown", true).commit()
        val ui = host.launch()
        val router = ui.getRouterViewModel()
        val feed = { ui.findViewById<RecyclerView>(R.id.feed) }
        // Position 1 needs at least two items, and the first sneaker's model (NV-100) must have
        // loaded before another one is chosen.
        assertTrue(host.idleUntil { (feed()?.adapter?.itemCount ?: 0) > 1 && IxviVelApi.getInstance().sessionManager?.modelId == "NV-100" })
        // The carousel's items take clicks once their 300 ms debounce has passed.
        Thread.sleep(350)
        // Adapter position 1 is the second sneaker. Its view holder must already be laid out, or
        // the !! throws.
        feed()!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(host.idleUntil { IxviVelApi.getInstance().sessionManager.modelId == "NV-110" })

        // The take-photo button shows when the SDK sees feet in a camera frame: the host has no camera.
        click(ui, R.id.save_button, router) { router.current.value == Screen.Share }
        // The value of User's cacheDir is the file the photo was written to.
        val photo = GlobalContext.get().get<User>().cacheDir.value!!
        assertEquals(GlobalContext.get().get<User.Config>().imagesToShareDir, photo.parentFile)
        // The file name is the selected sneaker's title followed by .jpg.
        assertEquals("${ui.getViewModel<FeedViewModel>().selectedSneaker.value!!.title}.jpg", photo.name)
        assertNotNull(ui.findViewById<ImageView>(R.id.image).drawable)
        click(ui, R.id.share, router) { true }
        // The started intent carries the ACTION_SEND intent under EXTRA_INTENT, the way a chooser
        // intent does.
        val send = shadowOf(host.app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The authority and the images_to_share segment have to match the file provider's setup
        // for this directory, or the URI differs.
        assertEquals(Uri.parse("content://by.elmera.apps.ixvivel.fileprovider/images_to_share/${photo.name}"),
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // Close must return the router to the try-on screen.
        click(ui, R.id.close, router) { router.current.value is Screen.TryOn }
    }

    @Test
    fun disagreeingToTheUploadConsentSharesNothingAndTheRouterGoesBack() {
        // Only the onboarding flag is set, so the family policy dialog opens over try-on.
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("isOnboardingDone", true).commit()
        val ui = host.launch()
        val router = ui.getRouterViewModel()
        assertTrue(host.idleUntil { router.current.value == Screen.FamilyPolicy })
        // Back on the family policy asks for the consent.
        dialog(ui, Screen.FamilyPolicy.routeName()).onBackPressed()
        assertTrue(host.idleUntil { router.current.value == Screen.UploadConsent })
        dialog(ui, Screen.UploadConsent.routeName()).findViewById<View>(R.id.disagree).performClick()
        assertTrue(host.idleUntil { router.current.value == Screen.FamilyPolicy })
        // After disagreeing, UploadConsent is gone from the stack and only TryOn with default
        // arguments remains under FamilyPolicy.
        assertEquals(listOf(Screen.TryOn(), Screen.FamilyPolicy), router.stack.value)
        // A null next activity shows that nothing was shared.
        assertNull(shadowOf(host.app).nextStartedActivity)
    }
}
