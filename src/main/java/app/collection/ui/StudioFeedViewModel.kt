/*
 * Exposes the user's collections list and selected-sneaker flow directly from User, so selection
 * writes land in that same flow; analytics serves the fragment's logging.
 */
package app.collection.ui

import analytics.AnalyticsSink
import androidx.lifecycle.ViewModel
import api.User
import by.elmera.network.Collection.Sneaker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StudioFeedViewModel(
    val user      : User,
    val analytics : AnalyticsSink
) : ViewModel() {

    val sneakers : StateFlow<List<Sneaker>> =
        user.collections

    val selectedSneaker : MutableStateFlow<Sneaker?> =
        user.collection
}
