package app.filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The enabled flag reaches FilterButton unchanged, as its applied badge.
 */
@Composable
fun RowScope.ToolbarActions(onNavigate: () -> Unit, enabled: Boolean) {
    FilterButton(onNavigate, enabled)
}
