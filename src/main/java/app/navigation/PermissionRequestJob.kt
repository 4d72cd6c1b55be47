/*
 * Launches the requester's permission prompt and resumes the given continuation with the granted
 * flag once the requester's deferred response completes.
 */
package app.navigation

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class PermissionRequestJob(
    private val requester: PermissionRequester,
    private val continuation: CancellableContinuation<Boolean>
) {

    suspend fun run() {
        requester.launcher.launch(requester.permission)
        // If the continuation is cancelled while waiting, the launcher is unregistered from its
        // result registry.
        continuation.invokeOnCancellation { requester.launcher.unregister() }
        continuation.resume(requester.response.await())
    }
}
