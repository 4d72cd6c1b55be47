/*
 * Stores every argument of a FilterScreen call and, when invoked with a composer, repeats that
 * call in the same order with only the flags altered.
 */
package app.filter

import androidx.compose.runtime.Composer
import app.network.Filter

class FilterScreenLambda(
    val brands: List<Filter>,
    val selectedBrands: List<Filter>,
    val filterItems: List<Filter>,
    val showBrands: Boolean,
    val onClose: () -> Unit,
    val onApply: () -> Unit,
    val onReset: () -> Unit,
    val onClear: () -> Unit,
    val onBrandToggle: (Boolean, Filter) -> Unit,
    val changedFlags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        FilterScreen(
            brands,
            selectedBrands,
            filterItems,
            showBrands,
            onClose,
            onApply,
            onReset,
            onClear,
            onBrandToggle,
            p1,
            changedFlags or 0b0001
        )
    }
}
