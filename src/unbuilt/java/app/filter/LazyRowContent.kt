/*
 * A lazy-list content builder usable wherever a LazyListScope lambda is expected: invoke adds one
 * item per filter, each drawn by LazyItemsContent with the shared selected and favorite lists and
 * the toggle callback.
 */
package app.filter

import androidx.compose.foundation.lazy.LazyListScope
import app.network.Filter

class LazyRowContent(
    private val items: List<Filter>,
    private val selected: List<Filter>,
    private val favorites: List<Filter>,
    private val onToggle: (Boolean, Filter) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(items.size) { index ->
            LazyItemsContent(
                index = index,
                items = items,
                selected = selected,
                favorites = favorites,
                onToggle = onToggle,
            )
        }
    }
}
