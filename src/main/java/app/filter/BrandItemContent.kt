/*
 * Renders one row of a lazy brand list: it looks up the brand by index, marks it selected or
 * highlighted when any filter value matches the brand name ignoring case, and draws a chip
 * followed by a one-dp divider.
 */
package app.filter

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import by.elmera.apps.ixvivel.R
import app.network.Filter
import by.elmera.network.Brand

class BrandItemContent(
    val brands: List<Brand>,
    val selectedItems: List<Filter>,
    val highlightedItems: List<Filter>,
    val onBrandClick: (Brand, Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(items: LazyItemScope, index: Int) {
        val brand = brands[index]
        // Matching compares text only, so a filter value "abc" matches a brand named "ABC".
        val isSelected = selectedItems.any { it.value.equals(brand.name, ignoreCase = true) }
        val isHighlighted = highlightedItems.any { it.value.equals(brand.name, ignoreCase = true) }
        BrandChip(
            brand,
            isHighlighted,
            isSelected,
            { checked -> onBrandClick(brand, checked) }
        )
        Divider(
            modifier = Modifier.height(1.dp),
            color = colorResource(R.color.grey_divider),
        )
    }
}
