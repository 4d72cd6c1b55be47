/*
 * Renders the chip for one filter at an index, telling BrandChips whether it is selected and
 * whether it is a favorite.
 */
package app.filter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.network.Filter

@Composable
fun LazyItemScope.LazyItemsContent(
    index: Int,
    items: List<Filter>,
    selected: List<Filter>,
    favorites: List<Filter>,
    onToggle: (Boolean, Filter) -> Unit
) {
    val item = items[index]
    BrandChips(item, selected.contains(item), favorites.contains(item), onToggle)
}
