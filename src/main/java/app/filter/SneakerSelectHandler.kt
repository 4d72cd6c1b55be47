package app.filter

import app.koin.logDetailsShown
import app.koin.sourceOf
import app.navigation.Router
import app.ui.Screen
import by.elmera.network.Sneaker

class SneakerSelectHandler(
    private val viewModel: Catalog.Model,
    private val router: Router
) : (Sneaker) -> Unit {

    override fun invoke(sneaker: Sneaker) {
        // The selection is stored before the details are pushed; analytics are sent afterwards.
        viewModel.selectedSneaker.value = sneaker
        router.push(Screen.CatalogSneakerDetails)
        viewModel.analytics.logDetailsShown(sneaker, viewModel.user.state.value.sourceOf)
    }
}
