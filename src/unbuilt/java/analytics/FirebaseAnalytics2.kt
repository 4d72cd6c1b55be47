package analytics

import android.app.Application
import android.os.Bundle
import app.camera.TaskDispatcher
import loader.ResourceLoaderHolder
import wrapper.FirebaseWrapper

class FirebaseAnalytics2(val application: Application, key: String) : SizeHelper {

    var firebase: FirebaseWrapper? = null

    init {
        ResourceLoaderHolder.apiKey = key
        ResourceLoaderHolder.attach(application, TaskDispatcher(this@FirebaseAnalytics2))
    }

    override fun logEvent(name: String, vararg params: Pair<String, Any>) {
        val paramsJson = Bundle()
        params.forEach {
            // Every parameter value must be a String; any other type throws ClassCastException.
            paramsJson.putString(it.first, it.second as String)
        }
        val isEmpty = paramsJson.isEmpty
        // Events are dropped while firebase is null. Empty parameters are sent as null.
        firebase?.apply { analytics.logEvent(name, if (isEmpty) null else paramsJson) }
    }

    override fun logArrayEvent(name: String, arrayParameter: Pair<String, List<String>>) {
        // The list is flattened into one string parameter joined with ", ".
        return logEvent(name, arrayParameter.run { first to second.joinToString(", ", transform = { it }) })
    }
}
