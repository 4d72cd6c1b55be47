/*
 * Extension functions that collect failures in an ErrorQueue and retry them later. handleError
 * appends each error, while handleLatest keeps at most one entry per key. retryAll snapshots the
 * queue, keeps only entries without a retry strategy and reruns the snapshot concurrently, with
 * the inProgress flag blocking overlapping passes. Cancellations are never queued, and the caller
 * gets false for them.
 */
package api

import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * The key is the error's toString text, so repeated errors are appended as separate entries.
 * Returns true once the error is queued.
 */
fun ErrorQueue.handleError(error: Throwable, retryAction: suspend (Throwable) -> Unit): Boolean {
    return when (error) {
        is CancellationException -> false
        else -> {
            Error(
                key = error.toString(),
                throwable = error,
                retry = retryAction,
            ).also { queueError ->
                queue.value += queueError
                val logMessage = "Errors: Handled $queueError, Overal ${queue.value.size}"
                onError(error, logMessage)
                println(logMessage)
            }
            true
        }
    }
}

/**
 * Any earlier entry with the same key is replaced, and the stored retry ignores its argument and
 * always passes this error.
 */
fun ErrorQueue.handleLatest(key: String, error: Throwable, retryAction: suspend (Throwable) -> Unit): Boolean {
    return when (error) {
        is CancellationException -> false
        else -> {
            Error(
                key = key,
                throwable = error,
                retry = { retryAction(error) },
            ).also { newQueueError ->
                queue.value = queue.value
                    .filterNot { it.key == key }
                    .plus(newQueueError)

                val logMessage = "Errors: Handled $newQueueError, Overal ${queue.value.size}"
                onError(error, logMessage)
                println(logMessage)
            }
            true
        }
    }
}

// Keeps only the errors that have no retry strategy.
fun ErrorQueue.clearHandled() {
    queue.value = queue.value.filter {
        it.retry == Error.noRetryStrategy
    }
}

suspend fun ErrorQueue.retryAll() {
    // Returns early when a pass is already running or when there is nothing queued.
    if (inProgress.value or queue.value.isEmpty()) return println("Errors: Skip retrying (already in progress or nothing to retry)")
    coroutineScope {
        inProgress.value = true

        // The snapshot is taken before clearHandled, so the entries it removes are still retried
        // below.
        val queueErrors = queue.value
        clearHandled()

        // Retries run concurrently, and all are joined before the flag is reset. The flag is
        // reset when a retry throws too, so later passes still run.
        try {
            queueErrors
                .map { queueError ->
                    launch {
                        println("Errors: Retrying $queueError")
                        // Entries without a throwable are skipped rather than retried.
                        queueError.retry(queueError.throwable ?: return@launch)
                    }
                }.joinAll()
        } finally {
            inProgress.value = false
        }
    }
}
