/*
 * Reuses BrandsSectionContent as a toggle, passing isSearching as nothingSelected.
 */
package app.filter

import androidx.compose.runtime.Composable

@Composable
fun ToggleContent(isSearching: Boolean, onToggleSearch: () -> Unit) {
    BrandsSectionContent(nothingSelected = isSearching, onClick = onToggleSearch)
}
