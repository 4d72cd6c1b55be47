/*
 * Shows an error card over the try-on screens and runs its retry and swipe-to-dismiss controls.
 * One coroutine combines the network-status model's ongoing-error flag with the shared router's
 * current screen to slide the card in or out. A second coroutine watches retry progress to spin
 * the retry button and disable it. A swipe on the card hides it through the same fade-out used
 * when errors clear.
 */
package app.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import api.Error.ErrorKind
import app.navigation.Router
import app.navigation.dpToPx
import app.navigation.launchInScope
import app.navigation.setClickListener
import app.navigation.viewBinding
import by.elmera.apps.ixvivel.databinding.OverlayBinding
import by.elmera.apps.ixvivel.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class OverlayFragment : Fragment(R.layout.overlay) {

    private val viewBinding by viewBinding(OverlayBinding::bind)
    private val overlayModel by viewModel<NetworkStatusViewModel>()
    private val router by sharedViewModel<Router>()

    /**
     * This is how far, in pixels, a shown card sits below its hidden position; the swipe listener
     * receives it both as is and doubled.
     */
    private val slideDistance = 56.dpToPx()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Show or hide the error card
        lifecycleScope.launchWhenStarted {
            // The card shows only while errors are ongoing and the current screen is TryOn or
            // CatalogTryOn. Any other screen hides it even if errors remain.
            combine(
                overlayModel.hasOngoingErrors,
                router.current
            ) { hasErrors, screen ->
                hasErrors && (screen is Screen.TryOn || screen is Screen.CatalogTryOn)
            }.collect { showCard ->
                if (showCard) {
                    viewBinding.error.apply {
                        visibility = View.VISIBLE
                        // The card fades in and slides down by slideDistance, and hideErrorOverlay
                        // reverses both.
                        animate().alpha(1f)
                            .translationY(slideDistance)
                            .start()
                    }

                    // NO_RETRY gets no retry button, matching its non-recoverable message.
                    viewBinding.retry.visibility =
                        if (overlayModel.errorKind() == ErrorKind.NO_RETRY) View.GONE
                        else View.VISIBLE
                    // errorKind() is read again on each emission, and the when has no else, so
                    // every ErrorKind needs a branch.
                    viewBinding.message.setText(
                        when (overlayModel.errorKind()) {
                            ErrorKind.NO_RETRY -> R.string.non_recoverable_error_message
                            ErrorKind.NETWORK -> R.string.network_error_message
                            ErrorKind.SDK, ErrorKind.UNKNOWN -> R.string.generic_error_message
                        }
                    )

                    // With a repeat of 0 the button makes one turn as the card appears.
                    viewBinding.retry.spinView(0)
                } else {
                    hideErrorOverlay(viewBinding)
                }
            }
        }

        // Retry button spin
        var spin: Animator? = null
        lifecycleScope.launchWhenStarted {
            overlayModel.retryInProgress.collect { loading ->
                if (loading) {
                    // INFINITE keeps the button rotating until the flow reports false, and the
                    // animator is kept in spin so that branch can cancel it.
                    spin = viewBinding.retry.spinView(ValueAnimator.INFINITE)
                    // The button is disabled so no second retry can start while one is running.
                    viewBinding.retry.isEnabled = false
                } else {
                    // spin is still null if no true value has arrived yet.
                    spin?.cancel()
                    viewBinding.retry.isEnabled = true
                }
            }
        }

        viewBinding.retry.setClickListener {
            launchInScope(lifecycleScope) { overlayModel.client.retry() }
        }

        // Swipe
        viewBinding.error.setOnTouchListener(
            ErrorSwipeListener(viewBinding.error, 2f * slideDistance, 0, slideDistance) {
                // A finished swipe hides the card, but the combined flow's next emission can show
                // it again.
                hideErrorOverlay(viewBinding)
            }
        )
    }

    private fun hideErrorOverlay(viewBinding: OverlayBinding) {
        viewBinding.error.animate().alpha(0f)
            .translationY(0f)
            .withEndAction(HideOverlayAction(viewBinding))
            .start()
    }

    /**
     * Rotates from 0 to -360 degrees over 1000 ms with overshoot after a 100 ms delay; repeat
     * counts extra turns. It returns the started animator so callers can cancel it.
     */
    private fun View.spinView(repeat: Int): ObjectAnimator {
        return ObjectAnimator.ofFloat(this, View.ROTATION, 0f, -360f).apply {
            duration = 1000
            repeatCount = repeat
            interpolator = OvershootInterpolator()
            startDelay = 100
        }.also { it.start() }
    }
}
