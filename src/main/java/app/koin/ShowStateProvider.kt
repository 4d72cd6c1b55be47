/*
 * Each call builds a new ShowState from the Config given at construction, with a listener that
 * sends the SDK's events and errors to the CrashAnalyticsLogger.
 */
package app.koin

import app.show.ShowListener
import app.show.ShowState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ShowStateProvider(
    private val showConfig: ShowState.Config,
    private val sessionState: CrashAnalyticsLogger,
) : (Scope, ParametersHolder) -> ShowState {
    /**
     * The SDK's events go to analytics and its errors to crash reporting.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): ShowState = ShowState(
        showConfig,
        object : ShowListener {
            override fun onEvent(name: String, param: Pair<String, String>) = sessionState.logEvent(name, param)

            // A null data becomes an empty string, so logError always gets text.
            override fun onError(error: Throwable, data: Any?) = sessionState.logError(error, data?.toString().orEmpty())

            // Tracing adds nothing here: the block runs at once and its result is returned.
            override fun <T> trace(name: String, block: () -> T): T = block()
        },
    )
}
