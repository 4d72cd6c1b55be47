/*
 * Writes the given progress value into the viewfinder's progress bar.
 */
package app.ui

import by.elmera.apps.ixvivel.databinding.ViewfinderBinding

class ProgressUpdateAction {
    suspend operator fun invoke(binding: ViewfinderBinding, progress: Int) =
        with(binding) {
            progressBar.progress = progress
        }
}
