/*
 * Spinner listener that saves the chosen pipeline quality in AppPreferences and restarts the
 * process through ProcessPhoenix when the choice changes.
 */
package app.ui2

import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.FragmentActivity
import api.AppPreferences
import by.elmera.ixvivel.sdk.IxvivelCoreSDK
import com.jakewharton.processphoenix.ProcessPhoenix

class SpinnerListener(
    private val options: List<String>,
    private val preferences: AppPreferences,
    private val activity: FragmentActivity
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // position indexes options, so options must list the entries in the spinner's order.
        val selected = options[position]
        // Skipping an equal value keeps a reselection of the stored quality from restarting the
        // process.
        if (preferences.pipelineQuality() != selected) {
            preferences.setQuality(selected)
            // Restart the process so the new quality takes effect.
            ProcessPhoenix.triggerRebirth(activity)
        }
    }

    /**
     * With no selection, stores UNKNOWN's string and restarts without comparing to the stored
     * value.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        preferences.setQuality(IxvivelCoreSDK.PipelineQuality.UNKNOWN.toString())
        ProcessPhoenix.triggerRebirth(activity)
    }
}
