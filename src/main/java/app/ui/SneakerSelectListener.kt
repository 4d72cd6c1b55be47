/*
 * Handles a feed selection by position. It stores the index and sneaker in FeedViewModel, which
 * updates the user's sneaker flow, then logs the selection.
 */
package app.ui

import app.koin.logSneakerSelected
import by.elmera.network.Sneaker
import app.koin.sourceOf

internal class SneakerSelectListener(
    private val adapter : SneakerAdapter,
    private val model : FeedViewModel

) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // The position must be a valid index into adapter.currentList, or this throws.
        val sneaker = adapter.currentList[position]
        model.selectedIndex = position
        model.selectedSneaker.value = sneaker
        model.analytics.logSneakerSelected(
            sneaker,
            position,
            source = model.user.state.value.sourceOf,
        )
    }
}
