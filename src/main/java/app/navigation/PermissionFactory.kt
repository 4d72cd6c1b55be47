package app.navigation

import androidx.fragment.app.Fragment

object PermissionFactory {

    /**
     * The fragment acts as both lifecycle owner and result caller. Its context is read only when
     * needed.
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
