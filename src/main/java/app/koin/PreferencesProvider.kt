package app.koin

import api.AppPreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class PreferencesProvider(
    private val repository: AppPreferences,
) : (Scope, ParametersHolder) -> AppPreferences {
    /**
     * Hands Koin the instance the app built at start.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): AppPreferences = repository
}
