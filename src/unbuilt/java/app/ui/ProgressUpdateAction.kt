package app.ui

import app.binding.ViewfinderHolder

class ProgressUpdateAction {
    suspend operator fun invoke(binding: ViewfinderHolder, progress: Int) =
        with(binding) {
            // ProgressBar clamps values outside its min and max.
            progressBar.progress = progress
        }
}
