package app.show

import android.graphics.Bitmap
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.lifecycle.LifecycleOwner
import callback.Action
import callback.ValueCallback
import java.io.FilenameFilter
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

/** Runs the caller's done function. */
internal class DoneCallback(private val onDone: () -> Unit, private val mode: Int) : Action {
    override fun call() = onDone()
}

/** Mode 1 turns the native progress (0..1) into a percentage; the other modes turn an error into a failure. */
internal class ResultCallback<T>(private val callback: (T) -> Unit, private val mode: Int) : ValueCallback<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any) = when (mode) {
        1 -> callback(((value as Float) * 100).toInt() as T)
        else -> callback(Show.Event.Failure((value as Throwable).message ?: value.toString()) as T)
    }
}

internal object ResourceLoaderHolder {
    val rmdescFilter = FilenameFilter { _, name -> name.endsWith(".rmdesc") }
}

/** Gives CameraX the session's camera input surface. */
internal class SessionSurfaceProvider(
    private val executor: Executor,
    private val cameraInput: () -> Surface?
) : Preview.SurfaceProvider {
    override fun onSurfaceRequested(request: SurfaceRequest) {
        val surface = cameraInput() ?: return request.willNotProvideSurface().let { }
        request.provideSurface(surface, executor) { }
    }
}

/** Starts feeding the still image as camera frames, every frameDelay ms, while the owner lives. */
internal class StillImageFeed(
    private val owner: LifecycleOwner,
    private val activity: ComponentActivity,
    private val frame: Ref.ObjectRef<Any>,
    private val frameDelay: Long,
    private val bitmap: Bitmap
) : Runnable {
    override fun run() {
        if (owner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) {
            activity.window.decorView.postDelayed(frame.element as Runnable, frameDelay)
        }
    }
}
