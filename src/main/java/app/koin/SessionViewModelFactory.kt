/*
 * Builds a SessionViewModel from the User and AppPreferences resolved in the Koin scope, ignoring
 * any passed parameters.
 */
package app.koin

import api.AppPreferences
import api.User
import app.ui.SessionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionViewModelFactory : (Scope, ParametersHolder) -> SessionViewModel {
    override fun invoke(koinScope: Scope, params: ParametersHolder): SessionViewModel = SessionViewModel(
        koinScope.get<User>(),
        koinScope.get<AppPreferences>(),
    )
}
