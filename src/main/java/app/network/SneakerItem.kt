/*
 * Wraps a sneaker so the same model can be shown as either a card or a detail item.
 */
package app.network

import by.elmera.network.Sneaker

sealed class SneakerItem(val sneaker: Sneaker) {
    class Card(sneaker: Sneaker) : SneakerItem(sneaker)
    class Detail(sneaker: Sneaker) : SneakerItem(sneaker)
}
