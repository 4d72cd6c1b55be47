/*
 * Shows the viewfinder progress view or hides it; GONE, not INVISIBLE, means the hidden view takes
 * no layout space.
 */
package app.ui

import android.view.View
import by.elmera.apps.ixvivel.databinding.ViewfinderBinding

class RenderProgressVisibility : suspend (ViewfinderBinding, Boolean) -> Unit {
    override suspend fun invoke(
        holder: ViewfinderBinding,
        showProgress: Boolean
    ) = run { holder.progress.visibility = if (showProgress) View.VISIBLE else View.GONE }
}
