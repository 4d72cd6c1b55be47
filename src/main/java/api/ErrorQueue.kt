/*
 * Merges the queued errors and an in-progress flag into one shared signal of whether error
 * handling is still underway.
 */
package api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

class ErrorQueue(
    val queue: MutableStateFlow<List<Error>> = MutableStateFlow(emptyList()),
    val inProgress: MutableStateFlow<Boolean> = MutableStateFlow(false),
    val onError: (Throwable, key: String) -> Unit,
    scope: CoroutineScope
) {
    /**
     * This is true if the queue is non-empty or inProgress is true. For example, an empty queue
     * with inProgress set gives true. Sharing starts only with the first collector, so it reads
     * false until then.
     */
    val hasOngoingErrors: StateFlow<Boolean> = combine(queue, inProgress) { errors, pending ->
        errors.isNotEmpty() || pending
    }.onEach {
        println(">>> has ongoing errors: $it")
    }.stateIn(scope, SharingStarted.Lazily, initialValue = false)
}
