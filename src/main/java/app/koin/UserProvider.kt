package app.koin

import api.ErrorStore
import api.User
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class UserProvider(
    private val sessionState: CrashAnalyticsLogger,
    private val scope: CoroutineScope,
) : (Scope, ParametersHolder) -> User {
    /**
     * The user's errors go to crash reporting; its loads run in the app-wide scope.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): User = User.Impl(
        koinScope.get<User.Config>(),
        { e, message -> sessionState.logError(e, message.orEmpty()) },
        koinScope.get<ErrorStore>(),
        scope,
    )
}
