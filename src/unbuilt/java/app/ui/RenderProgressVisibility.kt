package app.ui

import android.view.View
import by.elmera.androidkicks.databinding.ViewfinderHolder

class RenderProgressVisibility : suspend (ViewfinderHolder, Boolean) -> Unit {
    /**
     * GONE rather than INVISIBLE, so hidden progress takes no layout space.
     */
    override suspend fun invoke(
        holder: ViewfinderHolder,
        showProgress: Boolean
    ) = run { holder.progress.visibility = if (showProgress) View.VISIBLE else View.GONE }
}
