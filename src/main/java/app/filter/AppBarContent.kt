package app.filter

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.material.TopAppBar
import by.elmera.apps.ixvivel.R

/**
 * enabled picks the back arrow over the close icon; loading is handed to ToolbarActions as its
 * enabled flag.
 */
@Composable
fun AppBarContent(
    title: String,
    enabled: Boolean,
    onNavigate: () -> Unit,
    onAction: () -> Unit,
    loading: Boolean
) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = { NavIconButton(enabled, onNavigate) },
        actions = { ToolbarActions(onAction, loading) },
        backgroundColor = colorResource(R.color.darkdarkgrey),
        contentColor = Color.White,
    )
}
