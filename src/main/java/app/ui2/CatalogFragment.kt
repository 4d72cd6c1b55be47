/*
 * Shows Catalog's content through BaseScreen, calling setLightStatusBar on the host activity
 * whenever the fragment resumes.
 */
package app.ui2

import androidx.compose.runtime.Composable
import app.filter.Catalog
import app.navigation.setLightStatusBar

class CatalogFragment : BaseScreen() {
    override fun onResume() {
        super.onResume()
        requireActivity().setLightStatusBar()
    }

    @Composable
    override fun Content() {
        Catalog.Content()
    }
}
