/*
 * Builds the feed's view model for Koin from instances it resolves in the given scope.
 */
package app.koin

import analytics.AnalyticsSink
import api.AppPreferences
import api.User
import app.ui.FeedViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FeedViewModelFactory : (Scope, ParametersHolder) -> FeedViewModel {
    /**
     * Call-time parameters are ignored, so User, AnalyticsSink and AppPreferences must all be
     * declared in Koin.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): FeedViewModel = FeedViewModel(
        koinScope.get<User>(),
        koinScope.get<AnalyticsSink>(),
        koinScope.get<AppPreferences>(),
    )
}
