package app.filter

import by.elmera.androidkicks.ui.Screen
import by.elmera.network.Sneaker

class SneakerSelectHandler(
    private val viewModel: SneakersPageModel,
    private val router: Router
) : (Sneaker) -> Unit {

    override fun invoke(adapter: Sneaker) {
        // The selection is stored before Catalog is pushed; analytics are sent afterwards.
        viewModel.sneaker.value = adapter
        router.push(Screen.Catalog)
        viewModel.analytics.sendAnalytics(adapter, source(viewModel.imageMapper.user.value))
    }
}
