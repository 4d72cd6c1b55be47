package app.ui

import android.view.View
import databinding.ViewfinderHolder

internal suspend fun showTakePhotoVisibility(holder: ViewfinderHolder, visible: Boolean) {
    // GONE, not INVISIBLE, so a hidden button takes no layout space.
    holder.takePhoto.visibility = if (visible) View.VISIBLE else View.GONE
}
