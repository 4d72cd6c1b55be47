package app.koin

import analytics.AnalyticsSink
import api.User
import app.collection.ui.CollectionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CollectionViewModelFactory : (Scope, ParametersHolder) -> CollectionViewModel {
    /**
     * Call-time parameters are ignored, so User and AnalyticsSink must both be declared in Koin.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): CollectionViewModel = CollectionViewModel(
        koinScope.get<User>(),
        koinScope.get<AnalyticsSink>(),
    )
}
