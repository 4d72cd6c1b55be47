package app.filter

import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.material.TopAppBar
import app.ui2.themedScaffold
import by.elmera.network.Sneaker

/**
 * onRetry drives the navigation icon and onBack the actions; the 8dp elevation shades the list
 * under the toolbar.
 */
@Composable
fun showButtons(enabled: Boolean, onBack: () -> Unit, onRetry: () -> Unit) {
    TopAppBar(
        title = {},
        navigationIcon = { BackButtonContent(onRetry) },
        actions = { FilterButton(onBack, enabled) },
        backgroundColor = Color.White,
        elevation = 8.dp
    )
}

/**
 * Light colors are applied here, so the body does not pick them up itself.
 */
@Composable
fun showSneakerPanel(sneakers: List<Sneaker>, isFiltersApplied: Boolean, onSneakerClick: (Sneaker) -> Unit, onClearFilters: () -> Unit, onRetry: () -> Unit) {
    themedScaffold(lightColors()) { SneakerListBody(isFiltersApplied, onClearFilters, onRetry, sneakers, onSneakerClick) }
}
