package app.koin

import analytics.AnalyticsSink
import api.User
import app.ui.ShowComposable
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DetailsViewModelFactory : (Scope, ParametersHolder) -> ShowComposable.ShowViewModel {
    /**
     * Call-time parameters are ignored, so User and AnalyticsSink must both be declared in Koin.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): ShowComposable.ShowViewModel =
        ShowComposable.ShowViewModel(
            koinScope.get<User>(),
            koinScope.get<AnalyticsSink>(),
        )
}
