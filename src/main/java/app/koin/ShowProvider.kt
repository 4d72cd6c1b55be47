package app.koin

import api.User
import api.handleError
import app.show.CameraSource
import app.show.Show
import app.show.ShowMode
import app.show.ShowSdk
import app.show.ShowState
import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ShowProvider : (Scope, ParametersHolder) -> Show {
    /**
     * The SDK keeps its data and its share of the cache under the app's cache folder, and saves
     * photos where the share screen reads them.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): Show {
        val config = koinScope.get<User.Config>()
        val state = koinScope.get<ShowState>()
        val source = when (val mode = state.config.mode) {
            is ShowMode.Active -> CameraSource.Image(mode.path, mode.frameDelay)
            ShowMode.Inactive -> CameraSource.Camera
        }
        return ShowSdk(
            koinScope.androidContext(),
            Show.Config(state.config.sdkKey, File(config.cacheDir, "sdk"), config.cacheSize, source,
                state.config.quality, lazy { config.imagesToShareDir }),
            state.listener,
        ).apply {
            // The SDK's failures join the user's error queue, with the SDK's own retry.
            onError = { e, retry -> koinScope.get<User>().store.handleError(e, retry) }
        }
    }
}
