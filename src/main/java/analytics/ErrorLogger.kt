/*
 * Contract for reporting a throwable together with a descriptive message.
 */
package analytics

interface ErrorLogger {
    fun logError(throwable: Throwable, message: String)
}
