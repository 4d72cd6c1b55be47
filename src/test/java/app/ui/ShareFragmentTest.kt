package app.ui

import analytics.AnalyticsSink
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import api.AppPreferences
import api.ErrorStore
import api.LaunchBlock
import api.User
import app.koin.CartViewModelFactory
import app.koin.ProfileViewModelFactory
import app.koin.ScreenshotSender
import app.navigation.Router
import by.elmera.apps.ixvivel.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.Settings
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.security.KeyPairGenerator

/**
 * The photo, consent and policy screens, each in a plain FragmentActivity with the Koin
 * definitions it asks for (until Main.UI hosts them).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [host.ImageDecoderFdShadow::class])
class ShareFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob())
    private val config = User.Config(
        KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair().private,
        "android", "http://127.0.0.1:9", context.cacheDir, 1L shl 20, "", false
    )
    private val events = mutableListOf<String>()
    private val analytics = object : AnalyticsSink {
        override fun logEvent(name: String, vararg params: Pair<String, Any>) { events += name }
        override fun logError(throwable: Throwable, message: String) = throw throwable
    }
    private val user = User.Impl(config, { _, _ -> }, object : ErrorStore {
        override val state = MutableStateFlow<LaunchBlock>({})
        override fun retry() {}
        override fun clear() {}
    }, scope)

    @Before
    fun startKoin() {
        stopKoin()
        startKoin {
            androidContext(context)
            modules(module {
                single<User> { user }
                single<AnalyticsSink> { analytics }
                single<AppPreferences> { Settings(context) }
                single { ScreenshotSender("1.0", get(), get(), scope) }
                viewModel<Router>(definition = ProfileViewModelFactory)
                viewModel<ShareViewModel>(definition = CartViewModelFactory)
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        scope.cancel()
    }

    private fun launch(screen: Screen, fragment: Fragment): Pair<FragmentActivity, Router> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val router = activity.getStateViewModel<Router>(state = { Bundle() })
        router.push(screen)
        activity.supportFragmentManager.beginTransaction().apply {
            if (fragment is DialogFragment) add(fragment, screen.routeName()) else add(android.R.id.content, fragment)
        }.commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // Clicks within 300 ms of binding are ignored (DebouncedClickListener).
        Thread.sleep(350)
        return activity to router
    }

    @Test
    fun theShareScreenShowsThePhotoSharesItsContentUriAndCloses() {
        val photo = File(config.imagesToShareDir, "Runner.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        user.cacheDir.value = photo
        val (activity, router) = launch(Screen.Share, ShareFragment())

        assertNotNull(activity.findViewById<ImageView>(R.id.image).drawable)
        activity.findViewById<android.view.View>(R.id.share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.parse("content://by.elmera.apps.ixvivel.fileprovider/images_to_share/Runner.jpg"),
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)

        activity.findViewById<android.view.View>(R.id.close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(router.current.value)
    }

    @Test
    fun consentDisagreeGoesBackAgreeGoesOnAndItsLinkOpensThePolicy() {
        val (first, declined) = launch(Screen.UploadConsent, ConsentDialogFragment())
        val text = first.supportFragmentManager.fragments.single().requireView().findViewById<TextView>(R.id.text)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        assertEquals(Uri.parse("https://company.example/android-privacy-policy-i"), shadowOf(first).nextStartedActivity.data)
        first.supportFragmentManager.fragments.single().requireView().findViewById<android.view.View>(R.id.disagree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(declined.current.value)

        val (second, accepted) = launch(Screen.UploadConsent, ConsentDialogFragment())
        second.supportFragmentManager.fragments.single().requireView().findViewById<android.view.View>(R.id.agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Screen.CatalogTryOn(), accepted.current.value)
    }

    @Test
    fun familyPolicyBackGoesOnToTheConsentAndPolicyPagesShowTheirTitle() {
        val (activity, router) = launch(Screen.FamilyPolicy, FamilyPolicyFragment())
        (activity.supportFragmentManager.fragments.single() as DialogFragment).requireDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Screen.UploadConsent, router.current.value)
        assertTrue("Family policy viewed" in events)

        val (page, _) = launch(Screen.Paper.TermsOfUse, PolicyFragment())
        assertEquals(page.getString(R.string.terms_of_use_title), page.findViewById<TextView>(R.id.title).text.toString())
    }
}
