package app.filter

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

/**
 * Takes a Painter despite the parameter name. It renders the same way as EmptyIconContent.
 */
@Composable
fun PlaceholderContent(iconId: Painter) {
    Icon(painter = iconId, contentDescription = "")
}
