/*
 * Stores every argument of a BrandChip call and, when invoked with a composer, repeats that call.
 * The lowest bit of the captured flags is forced on, so 4 is passed as 5.
 */
package app.filter

import androidx.compose.runtime.Composer
import by.elmera.network.Brand

class BrandChipLambda(
    val brand: Brand,
    val selected: Boolean,
    val enabled: Boolean,
    val onToggle: (Boolean) -> Unit,
    val changedFlags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        BrandChip(brand, selected, enabled, onToggle, p1, changedFlags or 0b0001)
    }
}
