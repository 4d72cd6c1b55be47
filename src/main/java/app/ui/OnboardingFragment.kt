/*
 * Hosts the onboarding screen: a bundled video plays while the fragment is resumed, and tapping
 * the try-on button runs OnboardingStartAction. Once onboardingViewModel.loaded and
 * showViewModel.readyOrFailed are both true, the onboarding state is applied to the router and
 * onboarding is marked done. The view model's busy flag drives the progress bar and the button
 * state.
 */
package app.ui

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.layout.LayoutUtils.Companion.applyMode
import app.navigation.Router
import app.navigation.PermissionFactory.createPermissionRequester
import app.navigation.setClickListener
import app.navigation.viewBinding
import by.elmera.apps.ixvivel.databinding.OnboardingBinding
import by.elmera.apps.ixvivel.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class OnboardingFragment : Fragment(R.layout.onboarding) {

    val onboardingViewModel: OnboardingViewModel by viewModel()
    val router: Router by sharedViewModel()
    val showViewModel: ShowViewModel by sharedViewModel()
    val binding by viewBinding(OnboardingBinding::bind)

    val cameraPermission =
        createPermissionRequester(this, Manifest.permission.CAMERA)

    override fun onResume() {
        super.onResume()
        binding.videoView.apply {
            setVideoURI(Uri.parse("android.resource://${requireContext().packageName}/${R.raw.heic0107_comp512}"))
            setOnCompletionListener(VideoLoopListener(this))
            start()
        }
    }

    /**
     * The video URI and completion listener are set again on every resume, so pausing can safely
     * stop playback and detach the listener.
     */
    override fun onPause() {
        binding.videoView.run {
            stopPlayback()
            setOnCompletionListener(null)
        }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The start action runs in a coroutine that is suspended whenever the fragment drops below
        // the started state.
        binding.tryOn.setClickListener { lifecycleScope.launchWhenStarted { OnboardingStartAction(this@OnboardingFragment)() } }
        // combine emits on every emission of either flow, using the latest value of each. The
        // filter lets only emissions where both are true through, so this block can run more than
        // once if either flow emits true again.
        lifecycleScope.launchWhenStarted {
            onboardingViewModel.loaded
                .combine(
                    showViewModel.readyOrFailed
                ) { loaded, ready -> loaded && ready }
                .filter { it }
                .collect {
                    router.applyMode(onboardingViewModel.state.value)
                    onboardingViewModel.busy.value = false
                    onboardingViewModel.onboardingDone = true
                    onboardingViewModel.analytics.logEvent("Onboarding done")
                }
        }
        // Collected from creation, so the button already reflects busy before the fragment starts.
        // While busy, the text is blanked and clicks are ignored.
        lifecycleScope.launchWhenCreated {
            onboardingViewModel.busy.collect {
                with(binding) {
                    progressBar.isVisible = it
                    tryOn.isClickable = !it
                    tryOn.text = if (it) "" else resources.getText(R.string.onboarding_lets_try)
                }
            }
        }
    }
}
