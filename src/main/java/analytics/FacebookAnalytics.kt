/*
 * Logs events through Facebook's AppEventsLogger, which is created only in the SDK initialization
 * callback. Until then the logger field stays null. Parameters go into a Bundle as strings, and
 * array events are flattened into one comma-separated string.
 */
package analytics

import android.app.Application
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

class FacebookAnalytics(val application: Application, key: String) : AnalyticsLogger {

    var logger: AppEventsLogger? = null

    init {
        FacebookSdk.setApplicationId(key)
        FacebookSdk.sdkInitialize(application) { logger = AppEventsLogger.newLogger(application) }
    }

    override fun logEvent(name: String, vararg params: Pair<String, Any>) {
        val paramsJson = Bundle()
        params.forEach {
            // Every value must be a String, or the cast throws ClassCastException. A repeated key
            // keeps its last value.
            paramsJson.putString(it.first, it.second as String)
        }
        val isEmpty = paramsJson.isEmpty
        // Events are dropped while logger is null. Empty parameters are sent as null.
        logger?.apply { logEvent(name, if (isEmpty) null else paramsJson) }
    }

    override fun logArrayEvent(name: String, arrayParameter: Pair<String, List<String>>) {
        // For example, ("tags", ["a","b"]) is sent as tags = "a, b". An empty list sends an empty
        // string, which makes the Bundle non-empty.
        return logEvent(name, arrayParameter.run { first to second.joinToString(", ", transform = { it }) })
    }
}
