package app.filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The filtersApplied flag reaches FilterButton unchanged, as its applied badge.
 */
@Composable
fun RowScope.ToolbarActions(onFiltersClick: () -> Unit, filtersApplied: Boolean) {
    FilterButton(onFiltersClick, filtersApplied)
}
