/*
 * Handles a tap on a feed sneaker. A second tap on the already selected sneaker, once loading has
 * finished, opens details and logs it. Any other tap selects the sneaker and scrolls the feed to
 * it.
 */
package app.ui

import app.koin.logDetailsShown
import app.koin.sourceOf
import by.elmera.network.Sneaker

internal class ShowSneakerSelectHandler(
    private val viewModel: FeedViewModel,
    private val fragment: FeedFragment,
) : (Sneaker) -> Unit {
    override fun invoke(sneaker: Sneaker) {
        if (viewModel.selectedSneaker.value == sneaker && !viewModel.loading.value) {
            fragment.router.push(Screen.Details)
            viewModel.analytics.logDetailsShown(sneaker, viewModel.user.state.value.sourceOf)
        } else {
            viewModel.selectedSneaker.value = sneaker
            fragment.binding.feed.scrollToPosition(viewModel.currentPosition())
        }
    }
}
