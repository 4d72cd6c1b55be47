package app.ui2

import android.content.DialogInterface

/**
 * Runs the action of the debug menu item that was tapped; items are in the order the dialog lists them.
 */
class DebugItemsClickListener(
    private val items: Array<Pair<String, () -> Unit>>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = items[which].second()
}

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
