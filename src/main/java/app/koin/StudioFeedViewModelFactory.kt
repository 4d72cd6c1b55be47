package app.koin

import analytics.AnalyticsSink
import api.User
import app.collection.ui.StudioFeedViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StudioFeedViewModelFactory : (Scope, ParametersHolder) -> StudioFeedViewModel {
    /**
     * Call-time parameters are ignored, so User and AnalyticsSink must both be declared in Koin.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): StudioFeedViewModel = StudioFeedViewModel(
        koinScope.get<User>(),
        koinScope.get<AnalyticsSink>(),
    )
}
