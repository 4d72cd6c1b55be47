package app.koin

import analytics.AnalyticsSink
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class LoggerProvider(
    private val sessionState: CrashAnalyticsLogger,
) : (Scope, ParametersHolder) -> AnalyticsSink {
    /**
     * Hands Koin the instance the app built at start.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): AnalyticsSink = sessionState
}
