/*
 * Renders a title string as Material Text with default styling.
 */
package app.filter

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
fun TitleContent(title: String) {
    Text(text = title)
}
