/*
 * Events carry key-value parameters; array events carry one list-valued parameter.
 */
package analytics

// One analytics destination.
interface AnalyticsLogger {
    fun logEvent(name: String, vararg params: Pair<String, Any>)
    fun logArrayEvent(name: String, arrayParameter: Pair<String, List<String>>)
}
