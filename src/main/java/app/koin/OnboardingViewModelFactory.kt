/*
 * Builds an OnboardingViewModel from the User, AnalyticsSink and AppPreferences found in the given
 * Koin scope; the parameters holder is ignored, so callers cannot pass values in.
 */
package app.koin

import analytics.AnalyticsSink
import api.AppPreferences
import api.User
import app.ui.OnboardingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OnboardingViewModelFactory : (Scope, ParametersHolder) -> OnboardingViewModel {
    override fun invoke(koinScope: Scope, params: ParametersHolder): OnboardingViewModel = OnboardingViewModel(
        koinScope.get<User>(),
        koinScope.get<AnalyticsSink>(),
        koinScope.get<AppPreferences>(),
    )
}
