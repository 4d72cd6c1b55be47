/*
 * Keeps a navigation stack of Screens in a ViewModel, driven by a shared flow of push, pop and
 * reset actions. The actions are folded into a list that starts from the list saved under "stack"
 * and is written back there on every change, so the stack outlives process recreation. The top of
 * the stack is exposed as current, and each new top's route name goes to the listener.
 * RouterBackPressJob collects the same actions separately to perform the matching fragment
 * transactions.
 */
package app.navigation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn
import kotlin.math.max

class Router(
    private val savedState: SavedStateHandle,
    routeNameListener: RouteNameListener
) : ViewModel() {

    sealed class RouterAction<T : Screen> {
        data class Push(val screen: Screen) : RouterAction<Screen>()
        object Pop : RouterAction<Screen>()
        object Reset : RouterAction<Screen>()
    }

    /**
     * Collectors that attach later receive the buffered actions that the back-press job has not
     * handled yet. tryEmit succeeds while this buffer has room.
     */
    val actions = MutableSharedFlow<RouterAction<Screen>>(replay = 420000)

    val stack = actions
        .scan(savedState.get<List<Screen>>("stack") ?: emptyList()) { stack: List<Screen>, action: RouterAction<Screen> ->
            when (action) {
                is RouterAction.Push -> stack + action.screen
                is RouterAction.Pop -> stack.take(max(stack.size - 1, 0))
                RouterAction.Reset -> emptyList()
            }
        }
        .onEach { savedState["stack"] = it }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val current: StateFlow<Screen?> =
        stack
            .map { it.lastOrNull() }
            .onEach { routeNameListener.onRouteName(it?.routeName() ?: return@onEach) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun pop() = actions.tryEmit(RouterAction.Pop)

    /**
     * With reset, Reset is emitted before Push, so the stack becomes just [screen].
     */
    fun push(screen: Screen, reset: Boolean = false) {
        if (reset) actions.tryEmit(RouterAction.Reset)
        actions.tryEmit(RouterAction.Push(screen))
    }

    fun interface RouteNameListener {

        fun onRouteName(name: String)

    }

}
