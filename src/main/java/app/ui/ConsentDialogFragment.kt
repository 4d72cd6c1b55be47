/*
 * Consent dialog that shows a title and a consent text ending in a clickable privacy-policy link.
 * Agree sends acceptance through ScreenshotSender and then pushes the try-on catalog, while
 * disagree or cancel pops the Router. The Router comes from Koin as a ViewModel kept in the host
 * activity's store, so it lasts as long as that activity. The Router and the ScreenshotSender are
 * both created lazily on first use.
 */
package app.ui

import android.content.ComponentCallbacks
import android.content.res.Resources
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.koin.ScreenshotSender
import app.navigation.Router
import app.navigation.openLink
import app.navigation.viewBinding
import by.elmera.apps.ixvivel.databinding.TextDialogBinding
import by.elmera.apps.ixvivel.R.layout
import by.elmera.apps.ixvivel.R.string
import by.elmera.apps.ixvivel.R.style
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.koin.getViewModel

class ConsentDialogFragment : DialogFragment(layout.text_dialog) {
    private val viewBinding by viewBinding(TextDialogBinder)
    /**
     * lazy(NONE) takes no lock, so the first read must not race across threads.
     */
    private val presenter: Router by lazy(NONE) {
        ConsentPresenterProvider(
            this,
            ConsentStoreOwnerProvider(this)
        )()
    }
    private val screenshotSender: ScreenshotSender by lazy(SYNCHRONIZED) { ScreenshotSenderProvider(this)() }

    override fun getTheme() = style.Theme_Androidkicks_Light_Dialog

    override fun onResume() {
        super.onResume()
        // Width matches the parent and height is the full display height from system metrics; this
        // is set again on every resume.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Resources.getSystem().displayMetrics.heightPixels)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding.run {
            title.setText(string.consent_request_title)
            // Without LinkMovementMethod, the ClickableSpan set below would not receive taps.
            text.movementMethod = LinkMovementMethod.getInstance()
            val ppString = getString(string.consent_request_pp_link)
            // The privacy policy link text sits at the end of the consent text
            text.text = SpannableString(getString(string.consent_request_text)).run {
                // The span covers the last ppString.length characters, so a text of length 120
                // with a link text of length 14 gives 106..120. The consent text must end with the
                // link text and be at least as long as it, or setSpan throws.
                setSpan(
                    LinkSpan {
                        requireContext().openLink("https://company.example/android-privacy-policy-i")
                    },
                    length - ppString.length,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                this
            }
            agree.setOnClickListener {
                run {
                    // Acceptance is sent before navigation, and the sender is created on this
                    // first click.
                    screenshotSender.accept()
                    presenter.push(Screen.CatalogTryOn())
                }
            }
            disagree.setOnClickListener { presenter.pop() }

        }
        // Cancelling the dialog pops, the same as disagree.
        dialog?.setOnCancelListener { presenter.pop() }
    }

    private object TextDialogBinder : (View) -> TextDialogBinding {
        override fun invoke(view: View) = TextDialogBinding.bind(view)
    }

    private class ConsentPresenterProvider(
        private val fragment: Fragment,
        private val storeOwner: ConsentStoreOwnerProvider
    ) : Function0<Router> {
        override operator fun invoke(): Router = fragment.getKoin().getViewModel(owner = storeOwner, clazz = Router::class)
    }

    private class ConsentStoreOwnerProvider(
        private val fragment: Fragment
    ) : Function0<ViewModelOwner> {
        override operator fun invoke() = ViewModelOwner(
            fragment.requireActivity().viewModelStore,
            fragment.requireActivity()
        )
    }

    private class ScreenshotSenderProvider(private val component: ComponentCallbacks) :
        Function0<ScreenshotSender> {
        override fun invoke(): ScreenshotSender = component.get()
    }
}
