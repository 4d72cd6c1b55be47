/*
 * Handles the three settings buttons in one class, choosing the action by the kind code passed at
 * construction: rate the app, email feedback, or close the screen. Any other kind does nothing.
 */
package by.elmera.apps.ixvivel.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Toast

import by.elmera.apps.ixvivel.R

class SettingsClickListener(private val kind: Int, private val owner: Any) : View.OnClickListener {

    override fun onClick(v: View) {
        // The owner must be a SettingsActivity; any other object throws ClassCastException on the
        // first click.
        val context = owner as SettingsActivity

        when (kind) {
            0 -> {
                // Rate app
                val appPackageName = context.packageName
                try {
                    // The market: URI opens the store app directly; the web URL below is the
                    // fallback when no app handles it.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (e: ActivityNotFoundException) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")))
                } // if GP/Google Store is not installed an exception will be raised and gp app will not start
            }

            1 -> {
                // Sent feedback by email
                val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // From API 28 the long version code is used because versionCode is deprecated
                // there; either way the text reads like "1.2 (45)".
                val version: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pInfo.versionName + " (" + pInfo.longVersionCode + ")"
                } else {
                    pInfo.versionName + " (" + pInfo.versionCode + ")"
                }
                val deviceName = Build.MANUFACTURER + " " + Build.MODEL

                // ACTION_SENDTO with a mailto: URI limits the handlers to email apps; the subject
                // resource is formatted with the version, device name and SDK level.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:support@feedback.example")
                    putExtra(
                            Intent.EXTRA_SUBJECT,
                            context.resources.getString(R.string.email_subject, version, deviceName, Build.VERSION.SDK_INT)
                    )
                }

                try {
                    context.startActivity(Intent.createChooser(intent, "Send email..."))
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.no_email_app, Toast.LENGTH_SHORT).show()
                }
            }

            2 -> {
                // close settings(finish Activity in our case)
                context.finish()
            }
        }
    }
}
