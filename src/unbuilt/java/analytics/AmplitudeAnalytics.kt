package analytics

import amplitude.AmplitudeClient
import amplitude.AmplitudeClientRegistry
import amplitude.AmplitudeConfig
import amplitude.AmplitudeUtils
import amplitude.AndroidUtils
import amplitude.ForegroundTracker
import android.app.Application
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import tasks.InitTask

/**
 * With an empty apiKey no client is created, and both log methods do nothing.
 */
class AmplitudeAnalytics(application: Application, private val apiKey: String) : SizeHelper {

    // Shared client per instance name, created on first use.
    private val amplitude: AmplitudeClient? =
        if (apiKey.isNotEmpty()) {
            // The lock on the registry class stops two instances from creating separate clients
            // for one instance name.
            synchronized(AmplitudeClientRegistry::class.java) {
                val instanceName = AmplitudeUtils.normalizeInstanceName(null)
                val instances = AmplitudeClientRegistry.instances
                var client = instances[instanceName]
                if (client == null) {
                    client = AmplitudeClient(instanceName)
                    instances[instanceName] = client
                }
                client
            }
        } else {
            null
        }

    init {
        if (amplitude != null) {
            amplitude.trackingEnabled = true
            val baseConfig = amplitude.baseConfig
            val tempConfig = AmplitudeConfig()
            for (item in AmplitudeConfig.DEFAULT_ITEMS) {
                tempConfig.items.add(item)
            }
            for (item in tempConfig.items) {
                baseConfig.items.add(item)
            }
            // The config is snapshotted only after the default items are added, so it includes
            // them.
            amplitude.config = amplitude.baseConfig.snapshot()
            if (!AmplitudeUtils.isEmptyString("https://api2.amplitude.com")) {
                amplitude.serverUrl = "https://api2.amplitude.com"
            }
            val key = apiKey
            // Client setup runs under the client's own lock.
            synchronized(amplitude) {
                if (AmplitudeUtils.isEmptyString(key)) {
                    Log.e("p7.d", "Argument apiKey cannot be null or blank in initialize()")
                } else {
                    val applicationContext = application.applicationContext
                    amplitude.context = applicationContext
                    amplitude.apiKey = key
                    amplitude.helper = AndroidUtils.getHelper(applicationContext, amplitude.instanceName)
                    amplitude.platform = if (AmplitudeUtils.isEmptyString(null)) "Android" else null
                    amplitude.post(InitTask(amplitude, application, null, amplitude))
                }
            }
            if (!amplitude.foregroundTrackingEnabled && amplitude.checkInitialized("enableForegroundTracking()")) {
                application.registerActivityLifecycleCallbacks(ForegroundTracker(amplitude))
            }
        }
    }

    override fun logEvent(name: String, vararg params: Pair<String, Any>) {
        val paramsJson = JSONObject()
        params.forEach {
            paramsJson.put(it.first, it.second)
        }
        // An empty parameter set is sent as null rather than as an empty JSON object.
        val isEmpty = paramsJson.length() == 0
        amplitude?.logEvent(name, if (isEmpty) null else paramsJson)
    }

    override fun logArrayEvent(name: String, arrayParameter: Pair<String, List<String>>) {
        val paramsJson = JSONObject().apply {
            put(arrayParameter.first, JSONArray().apply {
                arrayParameter.second.forEach { put(it) }
            })
        }
        amplitude?.logEvent(name, paramsJson)
    }
}
