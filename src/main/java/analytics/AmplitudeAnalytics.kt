/*
 * Sends events to Amplitude through the shared default client. The client is built only when the
 * API key is non-empty. With an empty key it is null, and every event is silently dropped. Plain
 * events become a JSON object of properties, and array events become one key holding a JSON array.
 */
package analytics

import android.app.Application
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import org.json.JSONArray
import org.json.JSONObject

class AmplitudeAnalytics(application: Application, private val apiKey: String) : AnalyticsLogger {

    // The shared default client, initialized with the key and tracking the app in the foreground.
    private val amplitude: AmplitudeClient? =
        if (apiKey.isNotEmpty()) {
            Amplitude.getInstance().initialize(application, apiKey).enableForegroundTracking(application)
        } else {
            null
        }

    override fun logEvent(name: String, vararg params: Pair<String, Any>) {
        val paramsJson = JSONObject()
        // JSONObject.put replaces an existing key, so with duplicate names the last pair wins:
        // ("a" to 1, "a" to 2) sends {"a":2}.
        params.forEach {
            paramsJson.put(it.first, it.second)
        }
        val isEmpty = paramsJson.length() == 0
        amplitude?.logEvent(name, if (isEmpty) null else paramsJson)
    }

    override fun logArrayEvent(name: String, arrayParameter: Pair<String, List<String>>) {
        // An empty list still sends its key: ("tags", []) gives {"tags":[]}.
        val paramsJson = JSONObject().apply {
            put(arrayParameter.first, JSONArray().apply {
                arrayParameter.second.forEach { put(it) }
            })
        }
        amplitude?.logEvent(name, paramsJson)
    }
}
