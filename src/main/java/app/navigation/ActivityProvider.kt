/*
 * Wraps one fixed ComponentActivity as a no-argument function that returns that same activity on
 * every call.
 */
package app.navigation

import androidx.activity.ComponentActivity

class ActivityProvider(private val activity: ComponentActivity) :
    () -> ComponentActivity {

    override fun invoke(): ComponentActivity {
        return activity
    }

}
