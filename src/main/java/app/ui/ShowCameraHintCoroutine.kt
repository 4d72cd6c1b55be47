/*
 * Starts or stops the camera hint animation, shows or hides the hint to match, then records the
 * change in analytics.
 */
package app.ui

import android.graphics.drawable.AnimationDrawable
import android.view.View
import by.elmera.apps.ixvivel.databinding.ViewfinderBinding

internal suspend fun ShowViewModel.showCameraHint(holder: ViewfinderBinding, present: Boolean) {
    (holder.cameraHint.background as AnimationDrawable).apply {
        if (present) start()
        else stop()
    }
    holder.cameraHint.visibility = if (present) View.VISIBLE else View.GONE

    analytics.logEvent("Foot Presence", "is_present" to (!present).toString())
}
