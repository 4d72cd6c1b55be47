/*
 * Describes a failure by string key, with an optional cause, a message taken from that cause
 * unless given, and a suspend retry action.
 */
package api

data class Error(
    val key: String,
    val throwable: Throwable? = null,
    val message: String? = throwable?.message,
    val retry: suspend (Throwable) -> Unit = noRetryStrategy
) {

    // the key is printed in its wrapped Key(value=...) form
    override fun toString(): String =
        "Error(key=Key(value=$key), t=$throwable, message=$message, retry=$retry)"

    companion object {
        /**
         * This is the default retry action, and it only prints a notice.
         */
        val noRetryStrategy: suspend (Throwable) -> Unit = {
            println("Errors: no retry is possible")
        }
    }

    enum class ErrorKind {
        NETWORK, SDK, NO_RETRY, UNKNOWN
    }

}
