/*
 * Exposes the user's collection list, error flow and selected sneaker to the studio collection
 * screen. While the view model lives, each value of hasErrors is logged to analytics, but only
 * while the user state is FilterMode.Studio with a non-null url. A click stores the selection and
 * then pushes the studio try-on screen.
 */
package app.collection.ui

import api.FilterMode
import api.User
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import analytics.AnalyticsSink
import app.navigation.Router
import app.ui.Screen
import by.elmera.network.Collection

class CollectionViewModel(
    val user: User,
    val analytics: AnalyticsSink
): ViewModel() {
    val sneakers = user.collections

    val hasErrors = user.store.hasOngoingErrors

    val selectedSneaker = user.collection

    init {
        // Logs the outcome of each collection load
        hasErrors.onEach { failed ->
            (user.state.value as? FilterMode.Studio)?.url?.let { link ->
                when (failed) {
                    true -> analytics.logEvent("Error receiving collection", "Link" to link, "source" to "studio")
                    false -> analytics.logEvent(
                        "Collection received",
                        "Link" to link,
                        "Number of items" to "${sneakers.value.size}",
                        "source" to "studio"
                    )
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * indexOf gives -1 when the selection is not in the list, and the clamp turns that into 0;
     * with an empty list lastIndex -1 is raised to 0, so the range is 0..0 and the result is 0.
     */
    val selectedIndex: Int
        get() = sneakers.value.indexOf(selectedSneaker.value)
            .coerceIn(0..sneakers.value.lastIndex.coerceAtLeast(0))

    fun selectSneakerClick(sneaker: Collection.Sneaker, router: Router) {
        // The selection is stored before the push, so it is already current when the studio
        // try-on appears.
        selectedSneaker.value = sneaker
        router.push(Screen.StudioTryOn())
    }
}
