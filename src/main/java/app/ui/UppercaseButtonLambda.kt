/*
 * Shows a label as button row content, uppercased with the locale-independent String.uppercase();
 * overflow is clipped, not ellipsized.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

class UppercaseButtonLambda(
    private val label: String,
) {
    
    @Composable
    operator fun RowScope.invoke(
    ) {
        Text(label.uppercase(), overflow = TextOverflow.Clip)
    }
}
