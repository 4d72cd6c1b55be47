package app.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import app.navigation.Router
import app.network.Filter
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The brand filter: every brand with a check mark when selected; brands the other selected
 * filters leave out are dimmed.
 */
object BrandFilterScreen {
    @Composable
    fun Content() {
        // The catalog screens share the hosting activity's model and router.
        val activity = LocalContext.current as FragmentActivity
        val model = remember { activity.getViewModel<Catalog.Model>() }
        val router = remember { activity.getViewModel<Router>() }
        val selected by model.selectedFilters.collectAsState()
        val available by model.availableBrandFilters.collectAsState(emptyList())

        BrandFilterList(
            model.brands,
            available,
            selected,
            { checked, brand ->
                val filter = Filter(Filter.FilterType.BRANDS, brand.name)
                model.setSelectedFilters(if (checked) selected + filter else selected - filter)
            },
            { router.pop() },
            { model.setSelectedFilters(selected.filter { it.type != Filter.FilterType.BRANDS }) },
            { router.pop() }
        )
    }
}
