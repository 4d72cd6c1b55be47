/*
 * Fills a lazy list with one BrandItems row per brand, keyed by position because no key is given.
 */
package app.filter

import androidx.compose.foundation.lazy.LazyListScope
import by.elmera.network.Brand

class BrandListBuilder(
    private val brands: List<Brand>,
    private val onBrandClick: (Brand) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        scope.items(
            count = brands.size,
            key = null
        ) { index ->
            BrandItems(brands, onBrandClick, index)
        }
        // Added after the brand rows, so this item always comes last in the list.
        scope.item(content = ComposableCache.itemContent)
    }
}
