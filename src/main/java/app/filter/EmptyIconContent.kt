/*
 * Shows the supplied painter through Material's Icon composable; BackButtonContent uses it for the
 * arrow.
 */
package app.filter

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

@Composable
fun EmptyIconContent(icon: Painter) {
    Icon(
        painter = icon,
        contentDescription = ""
    )
}
