/*
 * Renders one brand row: the brand at the given position is drawn by BrandHeader, followed by a
 * one-dp grey divider, and a tap anywhere on the row passes that brand to onBrandClick.
 */
package app.filter

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import by.elmera.network.Brand
import by.elmera.apps.ixvivel.R

@Composable
fun BrandItems(
    items: List<Brand>,
    onBrandClick: (Brand) -> Unit,
    index: Int
) {
    // index must lie within items, since the list is read directly and an out-of-range value
    // throws.
    val element = items[index]
    BrandHeader(
        brand = element,
        modifier = Modifier
            .clickable { onBrandClick(element) }
            .padding(start = 8.dp, end = 16.dp)
            .fillMaxWidth()
    )
    Divider(
        Modifier.height(1.dp),
        color = (colorResource(id = R.color.grey_divider))
    )
}
