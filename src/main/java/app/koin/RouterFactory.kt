package app.koin

import analytics.AnalyticsSink
import app.navigation.Router
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RouterFactory : (Scope, ParametersHolder) -> Router {
    /**
     * The saved state comes with the call; each screen the router reaches is logged as an event.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): Router {
        val analytics = koinScope.get<AnalyticsSink>()
        return Router(params.get(), Router.RouteNameListener { analytics.logEvent(it) })
    }
}
