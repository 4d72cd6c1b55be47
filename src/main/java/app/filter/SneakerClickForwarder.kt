package app.filter

import by.elmera.network.Sneaker

/**
 * Помощник для передачи кликов sneaker'a наружу.
 */
class SneakerClickForwarder(private val onSneakerClick: (Sneaker) -> Unit) : (Sneaker) -> Unit {

    /**
     * Each click is passed through unchanged to the wrapped handler.
     */
    override fun invoke(item: Sneaker) {
        onSneakerClick.invoke(item)
    }

}
