package by.elmera.platform

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binds the fragment's view on first read and drops the binding when the view is destroyed, so a
 * new view gets a new binding.
 */
class FragmentViewBindingDelegate<T : Fragment?, R>(
    private val fragment: T,
    private val bind: (View) -> R,
    private val onBind: R.() -> Unit,
    private val onDestroy: R.() -> Unit
) : ReadOnlyProperty<T, R> {

    private var binding: R? = null

    override fun getValue(thisRef: T, property: KProperty<*>): R {
        binding?.let { return it }
        val owner = requireNotNull(fragment).viewLifecycleOwner
        return bind(fragment!!.requireView()).also { bound ->
            binding = bound
            bound.onBind()
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    bound.onDestroy()
                    binding = null
                }
            })
        }
    }
}
