/*
 * Saves a screenshot of the current sneaker and stores the returned value in the user's cacheDir
 * flow.
 */
package app.ui

import android.graphics.Bitmap
import api.FilterMode

class CaptureAndSaveAction(
    private val viewModel: ShowViewModel,
    private val bitmap: Bitmap?
) {
    suspend operator fun invoke(): Boolean {
        // The result is true only when a sneaker is selected, the bitmap is present and the saved
        // value is non-null.
        val sneaker = viewModel.sneakerStream.value ?: return false
        return if (bitmap != null) {
            viewModel.user.cacheDir.value = viewModel.show.saveScreenshot(
                sneaker,
                bitmap,
                viewModel.mode.value is FilterMode.BrandPage
            )

            viewModel.user.cacheDir.value != null
        } else {
            false
        }
    }
}
