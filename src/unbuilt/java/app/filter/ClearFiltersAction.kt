package app.filter

import by.elmera.androidkicks.ui.Screen

class ClearFiltersAction(
    private val viewModel: SneakersPageModel,
    private val router: Router
) : () -> Unit {

    override fun invoke() {
        // Filter mode is set to Sneakers before the filters screen is pushed.
        viewModel.filterMode.value = Screen.Sneakers
        router.push(Screen.CatalogFilters)
    }

}
