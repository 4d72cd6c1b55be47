/*
 * Fills the description, subtitle and label views of a viewfinder holder from one Labeled item,
 * hiding the description and subtitle when their value is null.
 */
package app.ui

import android.view.View
import api.FilterMode
import app.network.Labeled
import by.elmera.androidkicks.databinding.ViewfinderHolder

class ShowTextRenderer(
    val viewModel: ShowViewModel
) {
    suspend fun render(viewBinding: ViewfinderHolder, currentSneaker: Labeled) {
        viewBinding.description.apply {
            visibility = if (currentSneaker.description == null) View.GONE else View.VISIBLE
            text = currentSneaker.description
        }

        viewBinding.subtitle.apply {
            visibility = if (currentSneaker.subtitle == null) View.GONE else View.VISIBLE
            text = currentSneaker.subtitle
        }

        viewBinding.label.apply {
            // The label is visible only in FilterMode.Text, read from the view model when render
            // is called, and its text is set even when it is hidden.
            visibility = if (
                viewModel.mode.value is FilterMode.Text
            ) View.VISIBLE else View.GONE

            text = labelText(currentSneaker)
        }
    }
}
