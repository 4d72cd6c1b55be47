package app.ui

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ShowViewModel.renderSneakers() {
    // collectLatest cancels handling of an older sneaker once a newer one arrives.
    sneakerStream.collectLatest {
        when {
            it.modelUrl != null -> setStudioRenderModel(it)
            else -> onSneakerSelected(it)
        }
    }
}
