/*
 * Holds the feed list and the selected sneaker for the feed screen. The feed combines the loading
 * flag with the user's items, drops repeated lists, and starts as an empty list kept hot in
 * viewModelScope. selectedSneaker is the user's own sneaker flow, so writing to it changes the
 * user's selection.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsSink
import api.AppPreferences
import api.User
import app.layout.LayoutUtils.Companion.filterSneakersFromState
import by.elmera.network.Sneaker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn

class FeedViewModel(
    val user: User,
    val analytics : AnalyticsSink,
    val prefs: AppPreferences
) : ViewModel(){
    val loading = MutableStateFlow(false)
    /**
     * SneakerSelectListener sets this when a feed position is tapped.
     */
    var selectedIndex: Int? = null
    val feed : StateFlow<List<Sneaker>>
    val selectedSneaker: MutableStateFlow<Sneaker?>

    init {
        // While loading, the feed is filtered from the user's items;
        // otherwise it is the user's current sneakers
        feed = combineTransform(loading, user.items) { isLoading, items ->
            when (isLoading) {
                true -> emit(user.filterSneakersFromState(items))
                // This reads the sneakers snapshot once per emission, so the feed only refreshes
                // when loading or items change.
                false -> emit(user.sneakers.value)
            }
        }.distinctUntilChanged().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
        selectedSneaker = user.sneaker
    }

    val showFocus = MutableStateFlow(false)
    var familyPolicyPushed = false

    // Selects the sneaker at the current position, the first one while none is selected.
    fun dispatchFirstSneakerSelect() {
        // This gives null when the feed is empty.
        selectedSneaker.value = feed.value.getOrNull(currentPosition())
    }

    fun currentPosition() : Int {
        val index = feed.value.indexOf(selectedSneaker.value)
        // If the selection is missing from the feed, indexOf gives -1 and this falls back to 0.
        return if (index < 0) 0 else index
    }
}
