/*
 * Shows the privacy policy or terms of use, depending on the shared router's current screen. The
 * close button pops the router back. The current screen must be a Screen.Paper when the view is
 * created. Otherwise the cast throws, the error is logged with an empty message, and the title and
 * body stay unset.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import analytics.AnalyticsSink
import by.elmera.apps.ixvivel.databinding.TextBinding
import app.navigation.Router
import app.navigation.setClickListener
import app.navigation.setLightStatusBar
import app.navigation.viewBinding
import by.elmera.apps.ixvivel.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PolicyFragment : Fragment(R.layout.text) {
    private val viewModel: Router by sharedViewModel()
    private val binding by viewBinding(TextBinding::bind)
    private val errorHandler: AnalyticsSink by inject()

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the light status bar comes back after another screen
        // changes it.
        requireActivity().setLightStatusBar()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        runCatching {
            // A non-Paper screen throws ClassCastException here, which runCatching turns into the
            // failure branch.
            viewModel.current.value as Screen.Paper
        }.onSuccess { paper ->
            val (title, body) = when (paper) {
                is Screen.Paper.PrivacyPolicy -> R.string.privacy_policy_title to R.string.privacy_policy
                is Screen.Paper.TermsOfUse -> R.string.terms_of_use_title to R.string.terms_of_use
            }
            binding.title.text = getString(title)
            binding.body.text = getString(body)
            binding.close.setClickListener {
                viewModel.pop()
            }

        }.onFailure {
            errorHandler.logError(it, "")
        }

    }
}
