/*
 * Callable that writes the opposite of its given value via setProduction, then restarts the
 * process through ProcessPhoenix so the new setting takes effect.
 */
package app.ui2

import androidx.fragment.app.FragmentActivity
import api.AppPreferences
import com.jakewharton.processphoenix.ProcessPhoenix

class EnvironmentSwitchAction(
    private val store: AppPreferences,
    private val value: Boolean,
    private val activity: FragmentActivity
) : () -> Unit {

    override fun invoke() {
        toggleFlag()
    }

    private fun toggleFlag(){
        store.setProduction(!value)
        ProcessPhoenix.triggerRebirth(activity)
    }
}
