package app.filter

import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.toolbar.Toolbar
import by.elmera.network.Sneaker

/**
 * onRetry drives the navigation icon and onBack the actions; the 8dp elevation shades the list
 * under the toolbar.
 */
@Composable
fun showButtons(enabled: Boolean, onBack: () -> Unit, onRetry: () -> Unit) {
    Toolbar(
        navigationIcon = { PanelNavigationButton(onRetry) },
        actions = { PanelActions(onBack, enabled) },
        backgroundColor = Color.White,
        elevation = 8.dp
    )
}

/**
 * Light colors are applied here, so the body does not pick them up itself.
 */
@Composable
fun showSneakerPanel(sneakers: List<Sneaker>, enabled: Boolean, onSneakerClick: (Sneaker) -> Unit, onBack: () -> Unit, onRetry: () -> Unit) {
    AppTheme(colors = lightColors()) { SneakerListBody(enabled, onBack, onRetry, sneakers, onSneakerClick) }
}
