/*
 * Shows BrandPage's content through BaseScreen and calls setDarkStatusBar on the host activity on
 * every resume.
 */
package app.ui2

import androidx.compose.runtime.Composable
import app.filter.BrandPage
import app.navigation.setDarkStatusBar

class BrandPageFragment : BaseScreen() {
    override fun onResume() {
        super.onResume()
        requireActivity().setDarkStatusBar()
    }

    @Composable
    override fun Content() {
        BrandPage.Content()
    }
}
