/*
 * Opens a link in whichever app handles ACTION_VIEW for it, and shows a short toast instead of
 * crashing when no app can take it.
 */
package app.navigation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

fun Context.openLink(link: String) {
    try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("$link")
            )
        )
    } catch (ex: ActivityNotFoundException) {
        Toast.makeText(this, "No browser app found", Toast.LENGTH_SHORT).show()
    }
}
