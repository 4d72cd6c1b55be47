/*
 * Holds onboarding screen state: a busy flag, a timeout, the user's state, a flow derived from its
 * loading flag, and an onboarding-done flag stored in preferences.
 */
package app.ui

import analytics.AnalyticsSink
import androidx.lifecycle.ViewModel
import api.AppPreferences
import api.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlin.time.Duration.Companion.seconds

class OnboardingViewModel(
    val user: User,
    val analytics: AnalyticsSink,
    private val prefs: AppPreferences
) : ViewModel() {
    val timeout = 1.5.seconds

    // True once the user is loaded: isLoading is true only while a load runs.
    val loaded = user.isLoading.map { !it }
    val busy =  MutableStateFlow(false)
    val state = user.state

    /**
     * Logs the first-launch event, then clears the flag so later instances skip it.
     */
    init {
        if (prefs.isFirstLaunch) {
            analytics.logEvent("Launched first time")
            prefs.isFirstLaunch = false
        }
    }

    /**
     * Reads and writes go straight to the preference property.
     */
    var onboardingDone by prefs::isOnboardingDone
}
