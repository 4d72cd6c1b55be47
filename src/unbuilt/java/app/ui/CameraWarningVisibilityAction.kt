package app.ui

import androidx.core.view.isVisible
import app.binding.ViewfinderHolder

class CameraWarningVisibilityAction {
    suspend operator fun invoke(binding: ViewfinderHolder, visible: Boolean) {
        // When false, the container becomes GONE and takes no layout space.
        binding.cameraPermissionWarningContainer.isVisible = visible
    }
}
