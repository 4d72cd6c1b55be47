/*
 * When a sneaker is selected, logs "Try on started" with its parameters plus the source label,
 * then sets captureInProgress. With no sneaker it does nothing.
 */
package app.ui

import app.koin.buildSneakerParams
import app.koin.sourceOf

class TryOnStartCoroutine(
    private val viewModel: ShowViewModel,
) {
    
    suspend operator fun invoke(
    ) {
        val sneaker = viewModel.sneakerStream.value
        if (null != sneaker) {
            viewModel.run {
                val source = mode.value.sourceOf
                val params = buildSneakerParams(sneaker, source)
                    .toMutableList()
                params.add("source" to source.label)
                analytics.logEvent("Try on started", *params.toTypedArray())
                captureInProgress.value = true
            }
        }
    }
}
