/*
 * Registers a RequestPermission result launcher at construction time and exposes its answer as a
 * CompletableDeferred. Construction is allowed only while the lifecycle is at most CREATED, which
 * is when registerForActivityResult may be called. hasPermission reads the current grant directly
 * through the context provider, independent of any request.
 */
package app.navigation

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CompletableDeferred

class PermissionRequester(
    val contextProvider: () -> Context,
    val lifecycleOwner: LifecycleOwner,
    caller: ActivityResultCaller,
    val permission: String,
) {

    init {
        // Lifecycle states are ordered DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED, so this
        // check admits the first three and throws IllegalArgumentException for STARTED or RESUMED.
        require(lifecycleOwner.lifecycle.currentState <= Lifecycle.State.CREATED) {
            "Create not too late, fast you be, onCreate is last chance..."
        }
    }

    /**
     * Keeps only the first result, because complete returns false once the deferred is already
     * completed. A later request on the same instance therefore awaits the first answer again.
     */
    val response = CompletableDeferred<Boolean>()

    val launcher: ActivityResultLauncher<String> =
        caller.registerForActivityResult(ActivityResultContracts.RequestPermission()) { response.complete(it) }

    fun hasPermission() = ContextCompat.checkSelfPermission(contextProvider(), permission) ==
            PackageManager.PERMISSION_GRANTED

}
