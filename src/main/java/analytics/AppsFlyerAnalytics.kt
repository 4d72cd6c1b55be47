/*
 * Starts the AppsFlyer SDK with user anonymization turned on. Through AppsFlyerStopListener, it
 * stops the SDK again once the start request succeeds.
 */
package analytics

import android.app.Application
import com.appsflyer.AppsFlyerLib

class AppsFlyerAnalytics(val application: Application, key: String) : AnalyticsLogger {

    init {
        // Anonymization is set both before and after init. The SDK instance is handed to the
        // listener so the listener can stop it.
        AppsFlyerLib.getInstance().run {
            anonymizeUser(true)
            init(key, null, application)
            anonymizeUser(true)
            start(application, null, AppsFlyerStopListener(this, owner = this@AppsFlyerAnalytics))
        }
    }

    override fun logEvent(name: String, vararg params: Pair<String, Any>) {
    }

    override fun logArrayEvent(name: String, arrayParameter: Pair<String, List<String>>) {
    }
}
