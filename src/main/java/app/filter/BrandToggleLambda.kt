/*
 * Adapts a two-argument toggle callback to one argument by binding a fixed brand.
 */
package app.filter

import by.elmera.network.Brand

class BrandToggleLambda(
    val onToggle: (Boolean, Brand) -> Unit,
    val brand: Brand
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        onToggle(checked, brand)
    }
}
