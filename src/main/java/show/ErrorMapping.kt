/*
 * Turns a WSException into a Failure event, falling back to toString when the message is null.
 */
package show

import app.show.Show
import by.elmera.ixvivel.sdk.utils.WSException

class ErrorMapping {
    companion object {
        fun fromException(e: WSException): Show.Event.Failure = Show.Event.Failure(e.message ?: e.toString())
    }
}
