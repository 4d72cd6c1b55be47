/*
 * Bridges the Router's actions to fragment transactions for one activity. Back presses become
 * router pops, and each collected action either navigates to a screen, pops the fragment back
 * stack or clears it. run does not return normally, because collecting a shared flow never
 * completes. It ends only when its coroutine is cancelled.
 */
package app.navigation

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.flow.collect

class RouterBackPressJob(
    private val activity: ComponentActivity,
    private val router: Router,
    private val navigate: (FragmentManager, Screen) -> Unit,
    private val fragmentManager: FragmentManager,
    private val canPop: () -> Boolean,
    private val onFinish: () -> Unit
) {

    suspend fun run() {
        activity.onBackPressedDispatcher.addCallback(
            activity,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    router.pop()
                }
            }
        )

        router.actions.collect { action ->
            // Handled actions leave the replay cache, so a recreated activity, whose fragments are
            // restored, gets only the actions that no activity has handled yet.
            router.actions.resetReplayCache()
            when (action) {
                is Router.RouterAction.Push -> navigate(fragmentManager, action.screen)
                is Router.RouterAction.Pop -> {
                    // With no fragment back stack left, a pop finishes the activity unless canPop
                    // returns true. In that case the pop does nothing here.
                    if (fragmentManager.backStackEntryCount == 0) {
                        if (!canPop()) {
                            onFinish()
                            activity.finish()
                        }
                    } else {
                        fragmentManager.popBackStack()
                    }
                }

                // Pops every entry synchronously, because a null name with
                // POP_BACK_STACK_INCLUSIVE means the whole stack. A Push that follows a reset then
                // starts from an empty back stack.
                Router.RouterAction.Reset -> fragmentManager.popBackStackImmediate(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        }
    }
}
