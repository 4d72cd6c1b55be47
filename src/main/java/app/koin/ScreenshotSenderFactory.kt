/*
 * Builds the ScreenshotSender; resolving ShowState here creates that singleton first if it does
 * not exist yet, and only its sdkVersion is kept. The sender also gets preferences, analytics and
 * the coroutine scope held by this factory.
 */
package app.koin

import analytics.AnalyticsSink
import api.AppPreferences
import app.show.ShowState
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ScreenshotSenderFactory(
    private val scope: CoroutineScope,
) : (Scope, ParametersHolder) -> ScreenshotSender {
    override fun invoke(koinScope: Scope, params: ParametersHolder): ScreenshotSender = ScreenshotSender(
        koinScope.get<ShowState>().sdkVersion,
        koinScope.get<AppPreferences>(),
        koinScope.get<AnalyticsSink>(),
        scope,
    )
}
