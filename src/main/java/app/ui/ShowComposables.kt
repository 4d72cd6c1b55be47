/*
 * Groups ready-made composable lambdas: an uppercase try-on label for a row, a black close icon,
 * and a screen for the first sample sneaker.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.network.sampleSneakers
import by.elmera.apps.ixvivel.R

object ShowComposables {
    /**
     * Clip overflow cuts off text that does not fit instead of adding an ellipsis.
     */
    val tryOnButton: @Composable RowScope.() -> Unit = {
        Text((stringResource(R.string.try_on)).uppercase(), overflow = TextOverflow.Clip)
    }
    val closeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close), "",
            tint = Color.Black
        )
    }

    /**
     * The callbacks passed to the screen are no-ops, so interacting with it triggers nothing.
     */
    val sneakerList: @Composable () -> Unit = {
        sampleSneakers()[0].SneakerScreen(true, NoOpAction, NoOpCallback, {})
    }
}
