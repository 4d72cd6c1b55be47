/*
 * Shows the splash screen and its animation, then routes onward once a minimum display time has
 * passed. A timeout started in onCreate runs while the screen waits for the onboarding view
 * model's loaded flag and the shared show flag. When onboarding is done, it applies the onboarding
 * state through the Router once both flags are true; otherwise it pushes Onboarding after the
 * timeout.
 */
package app.ui

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.elmera.apps.ixvivel.R
import app.navigation.PermissionFactory
import app.navigation.Router
import app.layout.LayoutUtils.Companion.applyMode
import app.navigation.launchInScope
import app.navigation.viewBinding
import by.elmera.apps.ixvivel.databinding.SplashBinding
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashFragment(

) : Fragment(R.layout.splash) {

    private val viewBinding by viewBinding(SplashBinding::bind)

    private val splashViewModel by viewModel<OnboardingViewModel>()

    private val showViewModel by sharedViewModel<ShowViewModel>()

    private val navigationViewModel by sharedViewModel<Router>()

    init {
        // Runs in the constructor, so the camera permission requester exists before onCreate.
        PermissionFactory.createPermissionRequester(this, Manifest.permission.CAMERA)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // async starts at once, so the delay counts from onCreate, and any await after it finishes
        // returns immediately. This sets a minimum display time rather than adding a delay after
        // loading.
        val timeoutJob = lifecycleScope.async {
            delay(splashViewModel.timeout.inWholeMilliseconds)
        }
        lifecycleScope.launch {
            // Only once onboarding is done does the splash wait on loading and the show flag;
            // otherwise it pushes Onboarding.
            if (splashViewModel.onboardingDone) {

                // combine emits again whenever either flow changes, and filter passes each true
                // pair, so the collect body can run more than once; each run still waits for the
                // timeout.
                splashViewModel.loaded.combine(showViewModel.showEnabled) { loaded, showEnabled ->
                    loaded && showEnabled
                }.filter { it }.collect {
                    timeoutJob.await()
                    navigationViewModel.applyMode(splashViewModel.state.value)
                    splashViewModel.onboardingDone = true
                }

            } else {
                timeoutJob.await()
                navigationViewModel.push(Screen.Onboarding)
            }
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        launchInScope(lifecycleScope) { SplashAnimation(viewBinding).playAnimation() }
    }

}
