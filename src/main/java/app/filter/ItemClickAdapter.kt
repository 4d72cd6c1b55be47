/*
 * Sneaker callback wrapper that forwards each clicked Sneaker to the wrapped handler.
 */
package app.filter

import by.elmera.network.Sneaker

class ItemClickAdapter(private val onItemClicked: (Sneaker) -> Unit) : (Sneaker) -> Unit {
    override fun invoke(sneaker: Sneaker) {
        onItemClicked(sneaker)
    }
}
