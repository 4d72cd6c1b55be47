package app.filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The enabled flag reaches BackButtonContent unchanged.
 */
@Composable
fun RowScope.ToolbarActions(onNavigate: () -> Unit, enabled: Boolean) {
    BackButtonContent(onNavigate, enabled)
}
