/*
 * Runs the onboarding start: it waits for camera permission, then marks the view model busy and
 * prepares the user and, when a context exists, the show.
 */
package app.ui

import androidx.lifecycle.lifecycleScope
import app.navigation.PermissionRequestJob
import app.navigation.launchInScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class OnboardingStartAction(private val fragment: OnboardingFragment) {
    suspend operator fun invoke() {
        with(fragment.cameraPermission) {
            // Suspends until the continuation is resumed: true at once if permission is already
            // held, otherwise PermissionRequestJob resumes it from the lifecycle scope.
            suspendCancellableCoroutine<Boolean> { continuation ->
                if (hasPermission()) {
                    continuation.resume(true)
                } else {
                    launchInScope(lifecycleOwner.lifecycleScope) {
                        PermissionRequestJob(this@with, continuation).run()
                    }
                }
            }
        }

        fragment.onboardingViewModel.apply {
            busy.value = true
            user.prepare()
        }

        // The show is prepared only while the fragment is attached to a context.
        fragment.context?.let {
            fragment.showViewModel.show.prepare(it)
        }
    }
}
