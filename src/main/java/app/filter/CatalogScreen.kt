/*
 * Provides the catalog's brand-list screen and the view model that holds the user's filter
 * selection. Content gets the Model and Router from Koin, scoped to the hosting activity, and
 * passes callback objects to showBrandList. The Model turns the selected-filter flow into eagerly
 * shared flows for the selected brand, the filtered sneakers and the filters still available, each
 * built from the one before. Clicking a brand replaces the selection with that brand's filter
 * before pushing the brand page, so the derived flows already reflect it there.
 */
package app.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsSink
import api.User
import app.navigation.Router
import app.network.Filter
import app.layout.LayoutUtils.Companion.filterSneakers
import app.layout.LayoutUtils.Companion.filterSneakersFromState
import app.network.toFilters
import app.ui.Screen
import by.elmera.network.Brand
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.context.GlobalContext

object Catalog {
    @Composable
    fun Content() {
        // The cast throws if the composition is not hosted in a FragmentActivity.
        val context = LocalContext.current as FragmentActivity
        // Looked up once per composition. The instance comes from the activity's ViewModelStore,
        // so callers using the same activity owner get the same instance.
        val model = remember {
            GlobalContext.get().getViewModel(owner = { ViewModelOwner.from(context) }, clazz = Model::class)
        }
        val router = remember {
            GlobalContext.get().getViewModel(owner = { ViewModelOwner.from(context) }, clazz = Router::class)
        }

        showBrandList(
            brands = model.brands,
            onBrandClick = BrandClickHandler(model, router),
            onFilterClick = OpenCatalogFiltersAction(model, router),
            onBack = PopAction(router)
        )
    }

    class Model(
        val user: User,
        val analytics: AnalyticsSink
    ) : ViewModel() {
        // The screen the filter sheet was opened from
        /**
         * Starts at BrandPage; only OpenCatalogFiltersAction changes it here.
         */
        val filtersOpenedFrom = MutableStateFlow<Screen>(Screen.BrandPage)

        // Sneaker brands and filters of the feed
        val brands = user.feed.value.brands
        /**
         * Both brands and filters are read once when the Model is built, so later feed changes are
         * not reflected.
         */
        val filters = user.feed.value.filters

        // User's selected sneaker and selected filters
        val selectedSneaker = user.sneaker
        /**
         * Written through .value by setSelectedFilters and clearOnBack, and every derived flow
         * below starts from it. selectedBrand picks the first feed brand whose name appears as a
         * BRANDS filter, so selecting Filter(BRANDS, "X") gives the brand named X. No match gives
         * Brand.empty(). Unlike brands, it reads the current feed on each emission.
         */
        val selectedFilters = user.items

        // Retrieve the brand object based on the selected filter (if any)
        val selectedBrand = selectedFilters
            .map { selected ->
                user.feed.value
                    .brands
                    .find { brand ->
                        selected.contains(
                            Filter(
                                Filter.FilterType.BRANDS,
                                brand.name
                            )
                        )
                    }
                    ?: Brand.empty()
            }
            .stateIn(
                viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = Brand.empty()
            )

        // Filtered sneakers based on selected filters
        val filteredSneakers = selectedFilters
            .map {
                // Recomputed on every selection change. Eagerly keeps it collecting in
                // viewModelScope from construction, and it holds an empty list until the first
                // result.
                user.filterSneakersFromState(it)
            }
            .stateIn(
                viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = emptyList()
            )

        // Available filters derived from the filtered sneakers
        val availableFilters = filteredSneakers
            .map {
                // Built from the filtered sneakers rather than the full feed, so it lists only
                // values present in the current result.
                it.toFilters()
            }
            .stateIn(
                viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = emptyList()
            )
        /**
         * A cold flow without stateIn: each collector runs its own filtering over the whole feed
         * and gets no initial value.
         */
        val availableBrandFilters = selectedFilters.map { selected ->
            user.feed.value.sneakers.filterSneakers(
                selected,
                false
            ).toFilters()
        }
        /**
         * Replaces the whole selection; nothing is merged with the previous list.
         */
        fun setSelectedFilters(newSelectedFilters: List<Filter>) {
            selectedFilters.value = newSelectedFilters
        }
        fun clearOnBack() {
            // Returns at once. The selection is cleared 300 ms later, and the clear never happens
            // if viewModelScope is cancelled first.
            viewModelScope.launch {
                delay(300)
                selectedFilters.value = emptyList()
            }
        }
    }
    /**
     * Sets the selection to only the clicked brand, logs the event, then pushes BrandPage, so the
     * selection already holds that brand when the page appears.
     */
    class BrandClickHandler(private val model: Model, private val router: Router):
        (Brand) -> Unit {
        override fun invoke(brand: Brand) {
            model.setSelectedFilters(listOf(
                Filter(Filter.FilterType.BRANDS, brand.name)))
            model.analytics.logEvent(
                "Brand page opened",
                Pair("brand", brand.name)
            )
            router.push(Screen.BrandPage)
        }
    }
    class OpenCatalogFiltersAction(private val model: Model, private val router: Router): () -> Unit {
        override fun invoke() {
            // The origin is set before navigating, so the filter sheet sees it on arrival.
            model.filtersOpenedFrom.value = Screen.Catalog
            router.push(Screen.CatalogFilters)
        }
    }
    class PopAction(private val router: Router): () -> Unit {
        override fun invoke() {
            // Only pops the back stack.
            router.pop()
        }
    }
}
