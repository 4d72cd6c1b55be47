/*
 * Same as DetailsFragment except it passes true to ShowComposable.Show; calls setLightStatusBar on
 * the host activity on each resume.
 */
package app.ui2

import androidx.compose.runtime.Composable
import app.navigation.setLightStatusBar
import app.ui.ShowComposable

class CatalogSneakerDetailsFragment : BaseScreen() {
    override fun onResume() {
        super.onResume()
        requireActivity().setLightStatusBar()
    }

    @Composable
    override fun Content() {
        ShowComposable.Show(true)
    }
}
