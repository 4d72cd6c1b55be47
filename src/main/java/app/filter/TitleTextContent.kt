/*
 * Shows the given string as a material Text with default styling.
 */
package app.filter

import androidx.compose.runtime.Composable

class TitleTextContent(
    private val text: String
) {
    @Composable
    operator fun invoke() {
        androidx.compose.material.Text(
            text = text
        )
    }
}
