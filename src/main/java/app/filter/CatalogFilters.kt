/*
 * Filter screen composable that reads filter lists, the current selection and the opening screen
 * from the Model. It passes them to FilterList and turns FilterList's callbacks into Model updates
 * and Router pushes or pops. Both Model and Router are fetched through Koin from the hosting
 * FragmentActivity, so they are scoped to that activity.
 */
package app.filter

import app.filter.Catalog.Model
import app.navigation.Router
import app.network.Filter
import app.ui.Screen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.map
import org.koin.androidx.viewmodel.ext.android.getViewModel

object CatalogFilters {
    @Composable
    fun UI() {
        // The cast throws ClassCastException if the composition's context is not a
        // FragmentActivity; remember keeps a single lookup across recompositions.
        val modelOwner = LocalContext.current as FragmentActivity
        val model = remember { modelOwner.getViewModel<Model>() }
        val routerOwner = LocalContext.current as FragmentActivity
        val router = remember { routerOwner.getViewModel<Router>() }

        // False until filtersOpenedFrom first emits, then true for every screen except Screen.BrandPage.
        val showBrandsFilter by model.filtersOpenedFrom.map { it !is Screen.BrandPage }.collectAsState(false)
        // When opened from somewhere other than Screen.Catalog, running a search pops back instead
        // of pushing a new results screen.
        val backOnResult by model.filtersOpenedFrom.map { it !is Screen.Catalog }.collectAsState(false)
        // The toggle callback at the end builds its new list from this snapshot, not from
        // model.selectedFilters.value.
        val selected by model.selectedFilters.collectAsState()

        FilterList(
            model.filters,
            model.availableFilters.collectAsState(emptyList()).value,
            selected,
            showBrandsFilter,
            { router.push(Screen.BrandsFilter) },
            { router.pop() },
            {
                // Selects the current brand as the only filter, or clears the selection
                if (!showBrandsFilter) {
                    model.setSelectedFilters(listOf(Filter(Filter.FilterType.BRANDS, model.selectedBrand.value.name)))
                } else {
                    // Assigns the state directly instead of going through setSelectedFilters.
                    model.selectedFilters.value = emptyList()
                }
            },
            {
                if (backOnResult) {
                    router.pop()
                } else {
                    router.push(Screen.SneakersPage)
                }
                // Runs after navigation and logs the selection values as they stand at click time,
                // for example ["A", "B"] when two filters are chosen.
                model.analytics.logArrayEvent(
                    "Search executed",
                    Pair("Filters", model.selectedFilters.value.map { it.value })
                )
            },
            { filter: Filter, checked: Boolean ->
                if (checked) {
                    // List plus appends even if the filter is already present, and minus removes
                    // only its first occurrence; for example, [A, B] plus C gives [A, B, C].
                    model.setSelectedFilters(selected + filter)
                } else {
                    model.setSelectedFilters(selected - filter)
                }
            }
        )
    }
}
