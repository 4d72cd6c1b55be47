/*
 * Callable that writes the opposite of its given value via setCameraInputEnabled, then restarts
 * the process through ProcessPhoenix so the change takes effect.
 */
package app.ui2

import androidx.fragment.app.FragmentActivity
import api.AppPreferences
import com.jakewharton.processphoenix.ProcessPhoenix

class InputSourceSwitchAction(
    private val store: AppPreferences,
    private val value: Boolean,
    private val activity: FragmentActivity
) : () -> Unit {

    override fun invoke() {
        toggleFlag()
    }

    private fun toggleFlag(){
        store.setCameraInputEnabled(!value)
        ProcessPhoenix.triggerRebirth(activity)
    }
}
