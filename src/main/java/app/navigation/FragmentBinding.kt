/*
 * Helpers that tie view bindings to lifecycles: a Fragment delegate factory that passes its
 * callbacks to FragmentViewBindingDelegate, and a collector that runs an action on the binding for
 * each Flow value, in the lifecycle scope found from the binding's root view.
 */
package app.navigation

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import by.elmera.platform.FragmentViewBindingDelegate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

fun <T : Fragment?, R> T.viewBinding(
    bind: (View) -> R,
    onBind: R.() -> Unit = {},
    onDestroy: R.() -> Unit = {}
) = FragmentViewBindingDelegate(this, bind, onBind, onDestroy)

fun <T : ViewBinding, R> T.collectInLifecycle(
    flow: Flow<R>,
    listenerState: Lifecycle.State = Lifecycle.State.CREATED,
    action: suspend T.(R) -> Unit
) {
    root.let {
        val owner = ViewTreeLifecycleOwner.get(root)
        // If no owner is found, nothing is collected.
        owner?.run {
            val scope = owner.lifecycleScope
            // STARTED and RESUMED gate collection; any other state falls back to CREATED.
            when (listenerState) {
                Lifecycle.State.STARTED -> scope.launchWhenStarted { flow.collect { action(this@collectInLifecycle, it) } }
                Lifecycle.State.RESUMED -> scope.launchWhenResumed { flow.collect { action(this@collectInLifecycle, it) } }
                else -> scope.launchWhenCreated { flow.collect { action(this@collectInLifecycle, it) } }
            }
        }
    }
}
