package callbacks

import by.elmera.apps.ixvivel.databinding.ViewfinderBinding

/**
 * Enables the save button again once a save has finished.
 */
class ResetSaveRunnable(private val binding: ViewfinderBinding) : Runnable {
    override fun run() {
        binding.saveButton.isEnabled = true
    }
}
