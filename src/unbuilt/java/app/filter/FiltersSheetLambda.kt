/*
 * Stores every argument of a BrandFilterList call, with brands held as Brand items rather than
 * Filter, and repeats that call when invoked with a composer.
 */
package app.filter

import androidx.compose.runtime.Composer
import app.network.Filter
import by.elmera.network.Brand

class FiltersSheetLambda(
    val brands: List<Brand>,
    val filterItems: List<Filter>,
    val selectedItems: List<Filter>,
    val onBrandToggled: (Boolean, Brand) -> Unit,
    val onApply: () -> Unit,
    val onReset: () -> Unit,
    val onClose: () -> Unit,
    val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        BrandFilterList(
            brands,
            filterItems,
            selectedItems,
            onBrandToggled,
            onApply,
            onReset,
            onClose,
            p1,
            changedFlags or 0b0001
        )
    }
}
