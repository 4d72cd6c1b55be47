package app.koin

import analytics.AnalyticsSink
import api.AppPreferences
import api.User
import app.show.Show
import app.ui.ShowViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ShowViewModelFactory : (Scope, ParametersHolder) -> ShowViewModel {
    /**
     * Call-time parameters are ignored, so Show, User, AppPreferences, AnalyticsSink and
     * ScreenshotSender must all be declared in Koin.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): ShowViewModel = ShowViewModel(
        koinScope.get<Show>(),
        koinScope.get<User>(),
        koinScope.get<AppPreferences>(),
        koinScope.get<AnalyticsSink>(),
        koinScope.get<ScreenshotSender>(),
    )
}
