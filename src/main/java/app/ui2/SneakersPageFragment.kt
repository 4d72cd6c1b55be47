/*
 * Shows SneakersPage.UI through BaseScreen and calls setLightStatusBar on the host activity each
 * time it resumes.
 */
package app.ui2

import androidx.compose.runtime.Composable
import app.filter.SneakersPage
import app.navigation.setLightStatusBar

class SneakersPageFragment : BaseScreen() {

    override fun onResume() {
        super.onResume()
        requireActivity().setLightStatusBar()
    }

    @Composable
    override fun Content() {
        SneakersPage.UI()
    }
}
