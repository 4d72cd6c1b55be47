/*
 * Sends each event to three analytics loggers, built from resource keys at construction, in list
 * order, and records each error through the default Firebase app's crash reporter, prefixed with
 * the tag given at construction.
 */
package app.koin

import analytics.AmplitudeAnalytics
import analytics.AnalyticsSink
import analytics.AppsFlyerAnalytics
import analytics.FacebookAnalytics
import analytics.AnalyticsLogger
import android.app.Application
import android.content.Context
import by.elmera.apps.ixvivel.R
import com.google.firebase.FirebaseApp
import reporting.CrashReporter

/**
 * The AnalyticsSink: each event goes to every analytics logger, each error to crash reporting,
 * marked with the device id.
 */
class CrashAnalyticsLogger(context: Context, private val logCrash: String) : AnalyticsSink {

    private val application = context.applicationContext as Application

    val loggers: List<AnalyticsLogger> = listOf(
        AmplitudeAnalytics(application, context.getString(R.string.amplitude_key)),
        AppsFlyerAnalytics(application, context.getString(R.string.appsflyer_key)),
        FacebookAnalytics(application, context.getString(R.string.facebook_app_id)),
    )

    override fun logEvent(name: String, vararg params: Pair<String, Any>) {
        // A logger that throws stops delivery to the loggers after it.
        loggers.forEach { it.logEvent(name, *params) }
    }

    override fun logError(throwable: Throwable, message: String) {
        // For example, tag "a1" and message "boom" are recorded as "[a1] boom".
        FirebaseApp.getInstance().get(CrashReporter::class.java).record(throwable, "[$logCrash] $message")
    }
}
