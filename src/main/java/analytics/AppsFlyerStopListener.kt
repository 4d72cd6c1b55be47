/*
 * Stops the AppsFlyer SDK with the owner's application as soon as a request reports success.
 * Errors are ignored, which leaves the SDK running.
 */
package analytics

import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener

class AppsFlyerStopListener(private val appsFlyer: AppsFlyerLib, private val owner: AppsFlyerAnalytics) :
    AppsFlyerRequestListener {
    override fun onSuccess() {
        appsFlyer.stop(true, owner.application)
    }

    override fun onError(errorCode: Int, msg: String) = Unit
}
