/*
 * Launches the block in the supplied scope and returns the resulting job.
 */
package app.navigation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun launchInScope(lifecycle: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = lifecycle.launch {
    block()
}
