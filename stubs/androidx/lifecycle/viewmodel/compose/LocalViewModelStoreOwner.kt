// Stands in for lifecycle-viewmodel-compose 1.0.0-alpha (not served), which koin-androidx-compose 3.1.2's getViewModel calls.
package androidx.lifecycle.viewmodel.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner

object LocalViewModelStoreOwner {
    val current: ViewModelStoreOwner
        @Composable get() = checkNotNull(ViewTreeViewModelStoreOwner.get(LocalView.current)) {
            "No ViewModelStoreOwner in the view tree"
        }
}
