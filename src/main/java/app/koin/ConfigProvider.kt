package app.koin

import api.User
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ConfigProvider(
    private val config: User.Config,
) : (Scope, ParametersHolder) -> User.Config {
    /**
     * Hands Koin the instance the app built at start.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): User.Config = config
}
