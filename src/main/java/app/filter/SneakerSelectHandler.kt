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

    override fun invoke(adapter: Sneaker) {
        // The selection is stored before the details are pushed; analytics are sent afterwards.
        viewModel.userSneakers.value = adapter
        router.push(Screen.CatalogSneakerDetails)
        viewModel.analytics.logDetailsShown(adapter, viewModel.user.state.value.sourceOf)
    }
}
