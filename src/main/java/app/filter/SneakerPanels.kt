/*
 * Builds the white toolbar shown over the sneaker list and wraps the list screen in a light-themed
 * scaffold.
 */
package app.filter

import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.material.TopAppBar
import app.ui2.themedScaffold
import by.elmera.network.Sneaker

/**
 * onBack drives the navigation icon and onFiltersClick the actions; the 8dp elevation shades the list
 * under the toolbar.
 */
@Composable
fun showButtons(enabled: Boolean, onFiltersClick: () -> Unit, onBack: () -> Unit) {
    // The empty title leaves only the back button and the filter action visible.
    TopAppBar(
        title = {},
        navigationIcon = { BackButtonContent(onBack) },
        actions = { FilterButton(onFiltersClick, enabled) },
        backgroundColor = Color.White,
        elevation = 8.dp
    )
}

@Composable
fun showSneakerPanel(sneakers: List<Sneaker>, isFiltersApplied: Boolean, onSneakerClick: (Sneaker) -> Unit, onFiltersClick: () -> Unit, onBack: () -> Unit) {
    // isFiltersApplied travels through SneakerListBody's enabled parameter to showButtons, where
    // it becomes FilterButton's applied badge rather than enabling anything.
    themedScaffold(lightColors()) { SneakerListBody(isFiltersApplied, onFiltersClick, onBack, sneakers, onSneakerClick) }
}
