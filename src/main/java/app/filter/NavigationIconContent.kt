/*
 * Draws a back-arrow icon button that calls the supplied callback when tapped. Its null content
 * description gives accessibility services no label for it.
 */
package app.filter

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

class NavigationIconContent(
    private val onClick: () -> kotlin.Unit
) {
    @Composable
    operator fun invoke() {
        androidx.compose.material.IconButton(
            onClick = onClick
        ) {
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
    }
}
