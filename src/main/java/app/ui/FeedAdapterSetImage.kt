/*
 * Loads a sneaker's detail image, fetched from the user, into a feed item view with placeholder
 * and crossfade.
 */
package app.ui

import by.elmera.apps.ixvivel.databinding.FeedItemBinding
import app.network.SneakerItem
import by.elmera.apps.ixvivel.R
import by.elmera.network.Sneaker
import coil.load

internal suspend fun SneakerAdapter.setImage(sneaker: Sneaker, holder: FeedItemBinding) {
    val image = viewModel.user.sneakerImageAsync(SneakerItem.Detail(sneaker)).await()
    holder.image.apply {
        load(image) {
            placeholder(R.drawable.sneaker_placeholder)
            crossfade(true)
        }.also {
            // Keeps the returned load handle on the view.
            tag = it
        }
    }
}
