/*
 * Composes a dark top app bar whose navigation icon and trailing filter action come from
 * NavIconButton and ToolbarActions, with the title shown as plain text.
 */
package app.filter

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.material.TopAppBar
import by.elmera.apps.ixvivel.R

/**
 * backIcon picks the back arrow over the close icon; filtersApplied is handed to ToolbarActions.
 */
@Composable
fun AppBarContent(
    title: String,
    backIcon: Boolean,
    onNavigate: () -> Unit,
    onAction: () -> Unit,
    filtersApplied: Boolean
) {
    // White content color tints the title and both icons against the dark background.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = { NavIconButton(backIcon, onNavigate) },
        actions = { ToolbarActions(onAction, filtersApplied) },
        backgroundColor = colorResource(R.color.darkdarkgrey),
        contentColor = Color.White,
    )
}
