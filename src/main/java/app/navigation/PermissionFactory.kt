/*
 * Builds PermissionRequester instances. For a fragment, the fragment serves as both lifecycle
 * owner and result caller, and the context is read lazily, so requireContext runs only when the
 * permission is checked.
 */
package app.navigation

import android.Manifest
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment

object PermissionFactory {

    /**
     * Must be called while the fragment is at most CREATED, because PermissionRequester's init
     * rejects later lifecycle states.
     */
    fun createPermissionRequester(fragment: Fragment, permission: String): PermissionRequester {
        return PermissionRequester(
            { fragment.requireContext() },
            fragment,
            fragment,
            permission
        )
    }

}

// The activity's camera permission requester, registered while the activity is being created.
fun createCameraPermissionRequester(activity: ComponentActivity) =
    PermissionRequester({ activity }, activity, activity, Manifest.permission.CAMERA)
