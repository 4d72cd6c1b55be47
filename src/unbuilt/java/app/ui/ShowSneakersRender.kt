/*
 * Forwards a labeled sneaker to the model's selection handler.
 */
package app.ui

import app.network.Labeled

private suspend fun ShowViewModel.showSneakersRender(labeled: Labeled) {
    onSneakerSelected(labeled)
}
