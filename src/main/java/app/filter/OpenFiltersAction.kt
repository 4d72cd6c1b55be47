package app.filter

import app.navigation.Router
import app.ui.Screen

class OpenFiltersAction(
    private val viewModel: Catalog.Model,
    private val router: Router
) : () -> Unit {

    override fun invoke() {
        // The origin is set to the results page before the filters screen is pushed.
        viewModel.filtersOpenedFrom.value = Screen.SneakersPage
        router.push(Screen.CatalogFilters)
    }

}
