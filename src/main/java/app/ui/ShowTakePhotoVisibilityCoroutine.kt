/*
 * Shows or hides the take-photo button; GONE also frees its layout space.
 */
package app.ui

import android.view.View
import by.elmera.apps.ixvivel.databinding.ViewfinderBinding

internal suspend fun showTakePhotoVisibility(holder: ViewfinderBinding, visible: Boolean) {
    holder.takePhoto.visibility = if (visible) View.VISIBLE else View.GONE
}
