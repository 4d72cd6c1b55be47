package app.filter

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

/**
 * Renders the same way as EmptyIconContent.
 */
@Composable
fun PlaceholderContent(icon: Painter) {
    Icon(painter = icon, contentDescription = "")
}
