package app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

/**
 * Adds window-inset padding to the receiver. The top edge is left unpadded because applyTop keeps
 * its default.
 */
class ComposedPaddingLambda(
    bottom: Boolean,
    start: Boolean,
    end: Boolean,
) {
    
    // Pads by the window insets on the start, end and bottom edges.
    @Composable
    operator fun Modifier.invoke(
    ): Modifier = padding(
        rememberInsetsPaddingValues(
            LocalWindowInsets.current.navigationBars,
            applyStart = true,
            applyEnd = true,
            applyBottom = true,
        )
    )
}
