/*
 * Loads a sneaker's preview URL into the row's image with Coil, crossfading, using the placeholder
 * while loading and on error.
 */
package app.collection.ui

import by.elmera.apps.ixvivel.R
import by.elmera.network.Collection
import by.elmera.apps.ixvivel.databinding.StudioCollectionItemBinding
import coil.load

fun setImage(binding: StudioCollectionItemBinding, sneaker: Collection.Sneaker) {
    val preview = binding.preview
    // The Disposable returned by load is kept on the tag so the adapter can dispose it when the
    // row is rebound.
    preview.tag = preview.load(sneaker.preview) {
        placeholder(R.drawable.sneaker_placeholder)
        error(R.drawable.sneaker_placeholder)
        crossfade(true)
    }
}
