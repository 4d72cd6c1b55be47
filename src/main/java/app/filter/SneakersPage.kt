/*
 * Builds the sneaker results screen. The view model and router both come from the hosting
 * FragmentActivity, and the filtered sneakers plus a flag for whether any filter is selected are
 * collected as Compose state for showSneakerPanel. Small callable classes wire the panel's events:
 * a sneaker tap stores the selection and opens details, and the filter button marks this page as
 * origin. Back, from the panel or the system, pops two screens and then clears filters.
 */
package app.filter

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.cards.LocalImageUrl
import app.navigation.Router
import app.network.SneakerItem
import by.elmera.network.Sneaker
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

object SneakersPage {

    @Composable
    fun UI() {
        val context = LocalContext.current
        // The cast throws if this composition is not hosted in a FragmentActivity.
        val activity = context as FragmentActivity
        val viewModel: Catalog.Model = activity.getViewModel()
        val router: Router = activity.getViewModel()
        val sneakers = viewModel.filteredSneakers.collectAsState(initial = emptyList())

        val isFiltersApplied = viewModel.selectedFilters
            .map { it.isNotEmpty() }
            .collectAsState(false)
        val clearFilters = BackAndClearFiltersAction(router, viewModel)

        // System back runs the same action as onBack: two router pops, then a filter reset.
        BackHandler(onBack = remember(clearFilters) { BackAction(clearFilters) })
        // Items inside resolve their images as a Deferred file through the user's
        // sneakerImageAsync.
        CompositionLocalProvider(LocalImageUrl provides BrandImageMapper(viewModel)) {
            SneakersPageContent(
                clearFilters,
                sneakers,
                isFiltersApplied,
                viewModel,
                router
            )
        }
    }
}

@Composable
fun SneakersPageContent(
    getBack: () -> Unit,
    sneakers: State<List<Sneaker>>,
    isFiltersApplied: State<Boolean>,
    viewModel: Catalog.Model,
    router: Router
) {
    showSneakerPanel(
        sneakers = sneakers.value,
        isFiltersApplied = isFiltersApplied.value,
        onSneakerClick = SneakerSelectHandler(viewModel, router),
        onFiltersClick = OpenFiltersAction(viewModel, router),
        onBack = { getBack() }
    )
}

class BackAction(private val block: () -> Unit) : () -> Unit {

    override fun invoke() {
        block.invoke()
    }
}

class BrandImageMapper(private val model: Catalog.Model) : (SneakerItem) -> Deferred<File?> {

    override fun invoke(image: SneakerItem): Deferred<File?> {
        return model.user.sneakerImageAsync(image)
    }
}

class BackAndClearFiltersAction(
    private val router: Router,
    private val model: Catalog.Model
) : () -> Unit {

    /**
     * Both pops run at once, before the reset. The reset is launched on the view model's scope, so
     * it keeps running after this screen leaves composition.
     */
    override fun invoke() {
        router.pop()
        router.pop()
        model.viewModelScope.launch {
            model.clearOnBack()
        }
    }
}
