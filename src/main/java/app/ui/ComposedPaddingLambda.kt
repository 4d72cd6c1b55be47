package app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

/**
 * Adds window-inset padding to the receiver. The top edge is left unpadded.
 */
class ComposedPaddingLambda(
    private val bottom: Boolean,
    private val start: Boolean,
    private val end: Boolean,
) {
    
    // Pads by the window insets on the edges that the flags name.
    @Composable
    operator fun Modifier.invoke(
    ): Modifier = padding(
        rememberInsetsPaddingValues(
            LocalWindowInsets.current.navigationBars,
            applyStart = start,
            applyTop = false,
            applyEnd = end,
            applyBottom = bottom,
        )
    )
}
