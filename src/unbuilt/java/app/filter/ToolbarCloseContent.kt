/*
 * Reuses BrandsSectionContent with nothingSelected fixed to false, forwarding only the click
 * handler.
 */
package app.filter

import androidx.compose.runtime.Composable

@Composable
fun ToolbarCloseContent(onClick: () -> Unit) {
    BrandsSectionContent(nothingSelected = false, onClick = onClick)
}
