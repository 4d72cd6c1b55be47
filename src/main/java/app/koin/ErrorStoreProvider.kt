package app.koin

import api.ErrorStore
import api.RetryStore
import api.User
import api.retryAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ErrorStoreProvider : (Scope, ParametersHolder) -> ErrorStore {
    /**
     * A retry runs the user's queued retries on the main thread. User itself needs this store, so
     * it is resolved only when a retry runs.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): ErrorStore = RetryStore(
        { koinScope.get<User>().store.retryAll() },
        CoroutineScope(SupervisorJob() + Dispatchers.Main),
    )
}
