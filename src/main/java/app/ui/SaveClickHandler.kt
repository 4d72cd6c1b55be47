/*
 * Handles a save tap. It shows progress and disables the button, then runs the capture-and-save
 * action on the IO dispatcher in the UI's lifecycle scope. On success it logs "Photo taken" and
 * opens Share. On failure it shows a toast. Either way it hides progress and posts the button
 * reset 300 ms later.
 */
package app.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import by.elmera.apps.ixvivel.databinding.ViewfinderBinding
import by.elmera.androidkicks.ui.Show
import by.elmera.apps.ixvivel.R
import callbacks.ResetSaveRunnable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.koin.buildSneakerParams
import app.koin.sourceOf

internal class SaveClickHandler(
    private val binding: ViewfinderBinding,
    private val ui: Show.UI,
    private val viewModel: ShowViewModel
) : (View) -> Unit {

    override fun invoke(view: View) {
        binding.saveProgress.visibility = View.VISIBLE
        binding.saveButton.isEnabled = false

        ui.lifecycleScope.launch {
            // The bitmap is read before the switch to IO, so the save uses whatever watermark was
            // current at tap time.
            val bitmap = ui.watermarkBitmap.value
            val saved = withContext(Dispatchers.IO) {
                CaptureAndSaveAction(viewModel, bitmap).invoke()
            }
            if (saved) {
                // The analytics event needs a current sneaker, but navigation to Share happens
                // whenever the save succeeded.
                viewModel.sneakerStream.value?.let { sneaker ->
                    val mode = viewModel.mode.value.sourceOf
                    viewModel.analytics.logEvent(
                        "Photo taken",
                        *buildSneakerParams(sneaker, mode),
                        Pair("source", mode.label)
                    )
                }
                ui.router.push(Screen.Share)
            } else {
                Toast.makeText(ui.requireContext(), R.string.no_image, Toast.LENGTH_SHORT).show()
            }
            binding.saveProgress.visibility = View.GONE
            // Progress hides at once, while ResetSaveRunnable runs 300 ms later on the button's
            // handler.
            binding.saveButton.postDelayed(ResetSaveRunnable(binding), 300)
        }
    }
}
