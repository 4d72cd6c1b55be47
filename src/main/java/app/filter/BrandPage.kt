package app.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import app.cards.LocalImageUrl
import app.navigation.Router
import app.network.Filter
import app.ui.Screen
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The selected brand's page: its description and the grid of its sneakers, with the filter sheet
 * one tap away.
 */
object BrandPage {
    @Composable
    fun Content() {
        // The catalog screens share the hosting activity's model and router.
        val activity = LocalContext.current as FragmentActivity
        val model = remember { activity.getViewModel<Catalog.Model>() }
        val router = remember { activity.getViewModel<Router>() }
        val brand by model.selectedBrand.collectAsState()
        val sneakers by model.filteredSneakers.collectAsState()
        val selected by model.selectedFilters.collectAsState()

        CompositionLocalProvider(LocalImageUrl provides BrandImageMapper(model)) {
            BrandPageSurface(
                brand,
                true,
                // The brand's own filter does not count as an applied filter here.
                selected.any { it.type != Filter.FilterType.BRANDS },
                {
                    model.clearOnBack()
                    router.pop()
                },
                {
                    model.filtersOpenedFrom.value = Screen.BrandPage
                    router.push(Screen.CatalogFilters)
                },
                sneakers,
                SneakerSelectHandler(model, router)
            )
        }
    }
}
