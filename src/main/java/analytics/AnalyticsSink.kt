/*
 * Sends array events to every logger in the CrashAnalyticsLogger's list and also prints them to
 * standard output.
 */
package analytics

import app.koin.CrashAnalyticsLogger

interface AnalyticsSink : AnalyticsLogger, ErrorLogger, LifecycleHolder {

    /**
     * Implementers must also be a CrashAnalyticsLogger, or the cast throws.
     */
    override fun logArrayEvent(eventName: String, arrayParameter: Pair<String, List<String>>) {
        (this as CrashAnalyticsLogger).loggers.forEach { it.logArrayEvent(eventName, arrayParameter) }
        println(">>>>> $eventName; ${arrayParameter.first}: ${arrayParameter.second}")
    }
}
