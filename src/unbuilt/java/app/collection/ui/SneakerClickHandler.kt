/*
 * Click callback that stores the tapped sneaker as the selection before pushing an Overlay screen
 * on the fragment's router, so the selection is set by the time that screen appears.
 */
package app.collection.ui

import by.elmera.network.Collection
import navigation.Screen

class SneakerClickHandler(
    private val viewModel: CollectionViewModel,
    private val ui: StudioCollectionFragment
) : Function1<Collection.Sneaker, Unit> {
    override fun invoke(sneaker: Collection.Sneaker) {
        viewModel.selectedSneaker.value = sneaker
        ui.router.value.push(Screen.Overlay())
    }
}
