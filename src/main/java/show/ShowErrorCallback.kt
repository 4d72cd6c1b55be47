package show

import android.view.SurfaceView
import app.show.ShowSdk
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import kotlin.coroutines.Continuation

/**
 * The retry handed out with a camera error: binds the surface again while the session lives.
 */
internal class ShowErrorCallback(
    private val api: IxviVelApi,
    private val show: ShowSdk,
    private val surface: SurfaceView,
    private val onReady: () -> Unit,
    private val onFeetVisible: (Boolean) -> Unit,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?
) : suspend (Throwable) -> Unit {
    override suspend fun invoke(error: Throwable) {
        if (api.isSessionReady) show.bindSurface(surface, onReady, onFeetVisible)
    }
}
