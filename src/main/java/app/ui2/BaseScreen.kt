/*
 * Hosts a subclass's Compose UI in a fragment: onCreateView returns a new ComposeView whose
 * content wraps ScreenContent, which calls back into the subclass's Content.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.google.accompanist.insets.ProvideWindowInsets

abstract class BaseScreen : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            // Wrapping in ProvideWindowInsets lets Content read window insets.
            ProvideWindowInsets {
                ScreenContent(this@BaseScreen).Content()
            }
        }
        return composeView
    }

    @Composable
    abstract fun Content()
}
