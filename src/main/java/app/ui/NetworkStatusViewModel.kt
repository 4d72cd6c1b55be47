/*
 * Passes the user store's error and retry flags through to the UI and reduces the queued errors to
 * a single ErrorKind for display.
 */
package app.ui

import androidx.lifecycle.ViewModel
import api.Error
import api.Error.ErrorKind
import api.ErrorStore
import api.User
import app.show.Show
import java.io.IOException

class NetworkStatusViewModel(private val user: User, val client: ErrorStore) : ViewModel() {

    val hasOngoingErrors = user.store.hasOngoingErrors
    val retryInProgress = user.store.inProgress

    // NETWORK when every error is a network one, NO_RETRY when none of them may be retried.
    fun errorKind(): ErrorKind = when {
        // all() is true on an empty queue, so no errors yields NETWORK. One IOException plus one
        // other throwable fails here and falls through to the retry check.
        user.store.queue.value.all {
            when (it.throwable) {
                is IOException -> ErrorKind.NETWORK
                is Show.Event.Failure -> ErrorKind.SDK
                else -> ErrorKind.UNKNOWN
            } == ErrorKind.NETWORK
        } -> ErrorKind.NETWORK
        user.store.queue.value.all { it.retry == Error.noRetryStrategy } -> ErrorKind.NO_RETRY
        else -> ErrorKind.UNKNOWN
    }
}
