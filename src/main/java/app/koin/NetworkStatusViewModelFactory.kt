package app.koin

import api.ErrorStore
import api.User
import app.ui.NetworkStatusViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NetworkStatusViewModelFactory : (Scope, ParametersHolder) -> NetworkStatusViewModel {
    /**
     * Call-time parameters are ignored, so User and ErrorStore must both be declared in Koin.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): NetworkStatusViewModel = NetworkStatusViewModel(
        koinScope.get<User>(),
        koinScope.get<ErrorStore>(),
    )
}
