/*
 * Handles a long click by dismissing the fragment's menu and opening a debug dialog. The dialog
 * lists two toggles, for environment and for input source, and labels each by the opposite of the
 * value stored now. Below them, a spinner lists every pipeline quality, starts on the stored
 * choice and passes new choices to SpinnerListener. All settings are read from and written through
 * the AppPreferences instance that the Koin global context provides, so Koin must be started
 * before any long click.
 */
package app.ui

import android.app.AlertDialog
import android.content.res.Resources
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import api.AppPreferences
import app.ui2.CancelClickListener
import app.ui2.DebugItemsClickListener
import app.ui2.EnvironmentSwitchAction
import app.ui2.InputSourceSwitchAction
import app.ui2.SpinnerListener
import by.elmera.ixvivel.sdk.IxvivelCoreSDK
import org.koin.core.context.GlobalContext

class DebugMenuLongClickListener(
    private val fragment: MenuFragment,
) : View.OnLongClickListener {
    
    override fun onLongClick(
        view: View,
    ): Boolean {
        fragment.run {
            menu.dismiss()
            val activity = hostActivity
            val appPreferences: AppPreferences = GlobalContext.get().get()
            
            val isProd = appPreferences.isProduction()
            val isCamera = appPreferences.isCameraInput()
            
            val devMenuItems = arrayOf(
                "Switch to ${if (isProd) "Stage" else "Production"} environment"
                        to EnvironmentSwitchAction(appPreferences, isProd, activity),
                "Switch input source to ${if (isCamera) "Static Image" else "Camera"}"
                        to InputSourceSwitchAction(appPreferences, isCamera, activity),
            )
            val spinner = Spinner(activity)
            val values = IxvivelCoreSDK.PipelineQuality.values()
                .map { it.toString() }
            
            val currentValue = appPreferences.pipelineQuality()
            
            spinner.adapter = ArrayAdapter(
                activity,
                android.R.layout.simple_dropdown_item_1line,
                values
            )
            // The stored quality is found by its text among the enum names, so it must match an
            // enum's toString() to be preselected.
            spinner.setSelection(values.indexOf(currentValue))
            
            // Adds 16 dp of side padding converted to pixels with the system density; at density
            // 2.0 that is 32 px on each side.
            spinner.setPadding(
                (16f * Resources.getSystem().displayMetrics.density).toInt(),
                0,
                (16f * Resources.getSystem().displayMetrics.density).toInt(),
                0
            )
            spinner.onItemSelectedListener = SpinnerListener(
                options = values,
                preferences = appPreferences,
                activity = activity,
            )
            // With setCancelable(false), back and outside taps do not close the dialog; only
            // Cancel or picking an item does.
            AlertDialog.Builder(activity)
                .setTitle("Debug Menu")
                .setItems(
                    Array(2) {
                        // Array(2) copies both labels. DebugItemsClickListener gets the same
                        // pairs, so list positions line up with the labels shown.
                        devMenuItems[it].first
                    },
                    DebugItemsClickListener(devMenuItems)
                )
                .setView(spinner)
                .setNegativeButton("Cancel", CancelClickListener)
                .setCancelable(false)
                .create()
                .show()
        }
        // Returning true consumes the long click, so no normal click follows it.
        return true
    }
}
