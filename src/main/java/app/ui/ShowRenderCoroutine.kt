/*
 * Follows the sneaker stream, sending sneakers that have a 3D model to the studio renderer and
 * everything else to selection.
 */
package app.ui

import by.elmera.network.Collection
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

internal suspend fun ShowViewModel.renderSneakers() {
    // collectLatest cancels unfinished handling of an older item as soon as a newer one arrives.
    sneakerStream.filterNotNull().collectLatest {
        when {
            it is Collection.Sneaker && it.modelUrl != null -> setStudioRenderModel(it)
            else -> onSneakerSelected(it)
        }
    }
}
