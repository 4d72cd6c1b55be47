package app.filter

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.theme.AppTheme
import app.toolbar.Toolbar
import by.elmera.network.Sneaker

@Composable
fun showSneakerList(sneakers: List<Sneaker>, onSneakerClick: (Sneaker) -> Unit, onBack: () -> Unit, onRetry: () -> Unit) {
    AppTheme(colors = lightColors()) { SneakerListContent(onBack, onRetry, sneakers, onSneakerClick) }
}

/**
 * Shows the given sneakers in a bare LazyColumn, with no theme or toolbar around them.
 */
@Composable
fun showEmptyState(sneakers: List<Sneaker>, onSneakerClick: (Sneaker) -> Unit) {
    LazyColumn { sneakerItems(sneakers, onSneakerClick) }
}

/**
 * A white toolbar with the text as title, onDismiss on the navigation icon and onConfirm in the
 * actions.
 */
@Composable
fun showConfirmDialog(text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Toolbar(
        title = { Text(text) },
        navigationIcon = { ConfirmNavigationButton(onDismiss) },
        actions = { ConfirmActions(onConfirm) },
        backgroundColor = Color.White,
        contentColor = Color.Black
    )
}
