/*
 * Draws a clickable navigation icon, either a back arrow or a close cross depending on the flag.
 */
package app.filter

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import by.elmera.apps.ixvivel.R

@Composable
fun NavIconButton(backIcon: Boolean, onNavigate: () -> Unit) {
    val icon = painterResource(if (backIcon) R.drawable.ic_arrow_back else R.drawable.ic_close)
    // The whole button forwards taps to onNavigate.
    IconButton(onClick = onNavigate) {
        Icon(painter = icon, contentDescription = null)
    }
}
