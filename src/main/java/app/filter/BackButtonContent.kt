/*
 * Draws a clickable back button: the arrow-back drawable is loaded and shown through
 * EmptyIconContent inside an IconButton that calls onClick.
 */
package app.filter

import by.elmera.apps.ixvivel.R
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

@Composable
fun BackButtonContent(onClick: () -> Unit) {
    val backButton: Painter = painterResource(R.drawable.ic_arrow_back)

    IconButton(onClick) {
        EmptyIconContent(backButton)
    }
}
