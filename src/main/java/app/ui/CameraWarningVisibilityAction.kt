/*
 * Shows or hides the camera-permission warning container; hiding it sets it to GONE, so it takes
 * no layout space.
 */
package app.ui

import androidx.core.view.isVisible
import by.elmera.apps.ixvivel.databinding.ViewfinderBinding

class CameraWarningVisibilityAction {
    suspend operator fun invoke(binding: ViewfinderBinding, visible: Boolean) {
        binding.cameraPermissionWarningContainer.isVisible = visible
    }
}
