package app.koin

import analytics.AnalyticsSink
import api.User
import app.filter.Catalog
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CatalogViewModelFactory : (Scope, ParametersHolder) -> Catalog.Model {
    /**
     * Call-time parameters are ignored, so User and AnalyticsSink must both be declared in Koin.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): Catalog.Model = Catalog.Model(
        koinScope.get<User>(),
        koinScope.get<AnalyticsSink>(),
    )
}
