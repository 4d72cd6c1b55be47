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
import by.elmera.network.Sneaker
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object SneakersPage {

    @Composable
    fun UI() {
        val context = LocalContext.current
        // The cast throws if this page is hosted by anything other than a FragmentActivity; both
        // models are obtained from that activity.
        val activity = context as FragmentActivity
        val viewModel: SneakersPageModel = getViewModel(activity)
        val router: Router = getViewModel(activity)
        // Renders an empty list until the flow first emits.
        val sneakers = viewModel.sneakers.collectAsState(initial = emptyList())

        // True as soon as at least one filter is selected; starts false before the first emission.
        val isFiltersApplied = viewModel.selectedFilters
            .map { it.isNotEmpty() }
            .collectAsState(false)
        val clearFilters = ViewModelLoadAction(router, viewModel)

        // System back runs the same action as onRetry: two router pops, then a filter reset.
        BackHandler(onBack = remember(clearFilters) { RetryAction(clearFilters) })
        // Descendants reading LocalImageUrl resolve images through this model's imageMapper.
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
    viewModel: SneakersPageModel,
    router: Router
) {
    showSneakerPanel(
        sneakers = sneakers.value,
        isFiltersApplied = isFiltersApplied.value,
        onSneakerClick = SneakerSelectHandler(viewModel, router),
        onClearFilters = ClearFiltersAction(viewModel, router),
        onRetry = { getBack() }
    )
}

class RetryAction(private val block: () -> Unit) : () -> Unit {

    override fun invoke() {
        block.invoke()
    }
}

class BrandImageMapper(private val model: SneakersPageModel) : (SneakerItem) -> String? {

    override fun invoke(image: SneakerItem): String? {
        return model.imageMapper.map(image)
    }
}

class ViewModelLoadAction(
    private val router: Router,
    private val model: SneakersPageModel
) : () -> Unit {

    override fun invoke() {
        // Two entries are popped, not one.
        router.pop()
        router.pop()
        // Launched in viewModelScope so the reset still runs after this page leaves composition.
        model.viewModelScope.launch {
            model.resetFilters()
        }
    }
}
