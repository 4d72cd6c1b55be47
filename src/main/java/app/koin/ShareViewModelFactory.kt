package app.koin

import analytics.AnalyticsSink
import api.User
import app.ui.ShareViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ShareViewModelFactory : (Scope, ParametersHolder) -> ShareViewModel {
    /**
     * Call-time parameters are ignored, so User and AnalyticsSink must be declared in Koin.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): ShareViewModel = ShareViewModel(
        koinScope.get<User>(),
        koinScope.get<AnalyticsSink>(),
    )
}
