package app.koin

import analytics.AnalyticsSink
import api.User
import app.filter.Catalog
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The catalog's item screens (brand page, results, filters, brand filter) share the one
 * Catalog.Model with the brand list, so this builds the same model as CatalogViewModelFactory.
 */
internal object CatalogItemViewModelFactory : (Scope, ParametersHolder) -> Catalog.Model {
    override fun invoke(koinScope: Scope, params: ParametersHolder): Catalog.Model = Catalog.Model(
        koinScope.get<User>(),
        koinScope.get<AnalyticsSink>(),
    )
}
