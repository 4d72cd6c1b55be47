/*
 * Pushes every list the feed emits into the sneaker adapter.
 */
package app.ui

import kotlinx.coroutines.flow.collect

internal suspend fun FeedViewModel.renderFeed(feedUi: SneakerAdapter) {
    items.collect {
        feedUi.setItems(it)
    }
}
