/*
 * Shows the family policy text in a full-screen dialog, logs a view event, and drives navigation
 * through the shared Router. The close button dismisses the dialog and pops the router. Cancelling
 * with back or an outside tap pushes UploadConsent instead. onResume re-applies the window size
 * each time the dialog returns to the foreground.
 */
package app.ui

import analytics.AnalyticsSink
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import by.elmera.apps.ixvivel.databinding.FamilyPolicyBinding
import by.elmera.apps.ixvivel.R
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.navigation.Router
import app.navigation.viewBinding

class FamilyPolicyFragment : DialogFragment(R.layout.family_policy) {

    private val viewModel: Router by sharedViewModel()
    private val view by viewBinding(FamilyPolicyBinding::bind)
    private val analytics by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<AnalyticsSink>() }

    override fun onResume() {
        super.onResume().also {
            // Width fills the parent, and height is the default display's full pixel height taken
            // from system resources rather than the window.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Resources.getSystem().displayMetrics.heightPixels)
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        with(view) {
            title.setText(R.string.family_policy_title)
            text.setText(R.string.family_policy_subtitle)
            // dismiss() does not fire the cancel listener set below, so this path only pops and
            // never pushes UploadConsent.
            close.setOnClickListener { _ -> dismiss(); viewModel.pop() }
        }
        analytics.logEvent("Family policy viewed")
        // Only cancellation, such as back or an outside touch, reaches this listener, so leaving
        // that way leads forward to UploadConsent.
        dialog?.apply { setOnCancelListener { viewModel.push(Screen.UploadConsent) } }
    }

    override fun getTheme() = R.style.Theme_Androidkicks_Light_Dialog
}
