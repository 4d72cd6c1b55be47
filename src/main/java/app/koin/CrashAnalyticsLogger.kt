package app.koin

import analytics.AnalyticsSink
import analytics.SizeHelper
import android.content.Context
import com.google.firebase.FirebaseApp
import reporting.CrashReporter

/**
 * The AnalyticsSink: each event goes to every analytics logger, each error to crash reporting,
 * marked with the device id.
 */
class CrashAnalyticsLogger(context: Context, private val logCrash: String) : AnalyticsSink {

    val loggers: List<SizeHelper> = emptyList()

    override fun logEvent(name: String, vararg params: Pair<String, Any>) {
        loggers.forEach { it.logEvent(name, *params) }
    }

    override fun logError(throwable: Throwable, message: String) {
        FirebaseApp.getInstance().get(CrashReporter::class.java).record(throwable, "[$logCrash] $message")
    }
}
