package reporting

import android.util.Log
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import reportconfig.ReportConfig

/**
 * The app's crash reporting, a Firebase component: errors it is told of and crashes it catches go
 * to the log under its tag.
 */
class CrashReporter {

    fun setup(config: ReportConfig) {
        val next = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            record(e, "Crash in ${thread.name} (${config.name})")
            next?.uncaughtException(thread, e)
        }
    }

    fun record(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }

    class Registrar : ComponentRegistrar {
        override fun getComponents(): List<Component<*>> =
            listOf(Component.builder(CrashReporter::class.java).factory { CrashReporter() }.build())
    }

    companion object {
        const val TAG = "CrashReporter"
    }
}
