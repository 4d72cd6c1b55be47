/*
 * Declares the contract between the screens and the try-on SDK, and the types passed across it.
 * Config carries the key, storage and camera source, State reports Idle, Creating, Ready or
 * Failed, failures arrive as Event.Failure, and ShowListener receives the SDK's events, errors and
 * traced blocks.
 */
package app.show

import android.content.Context
import android.graphics.Bitmap
import android.view.SurfaceView
import androidx.activity.ComponentActivity
import androidx.camera.core.UseCase
import app.network.Labeled
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The try-on SDK as the app's screens use it; ShowSdk is its implementation.
 */
interface Show {
    val state: StateFlow<State>

    fun fps(): Flow<Int>

    fun stop()

    fun prepare(context: Context)

    fun bindSurface(surface: SurfaceView, requestPermission: () -> Unit, onReady: (Boolean) -> Unit)

    fun refresh()

    fun render(file: File?, onLoaded: () -> Unit, onError: (Event.Failure) -> Unit)

    fun saveScreenshot(labels: Labeled, bitmap: Bitmap?, watermark: Boolean): File?

    fun select(model: Labeled, onProgress: (Int) -> Unit, onDone: () -> Unit, onError: (Event.Failure) -> Unit)

    fun setCameraPermission(granted: Boolean)

    fun coreSdkVersion(): String

    fun start(activity: ComponentActivity, vararg cases: UseCase)

    /**
     * photosDir is Lazy, so its File is only computed when first read.
     */
    data class Config(
        val key: String,
        val dataDir: File,
        val storageLimit: Long,
        val cameraSource: CameraSource,
        val quality: by.elmera.ixvivel.sdk.IxvivelCoreSDK.PipelineQuality,
        val photosDir: Lazy<File>
    )

    /**
     * Extending Exception lets a failure travel as a Throwable; being sealed makes a when over
     * Event exhaustive.
     */
    sealed class Event(message: String) : Exception(message) {
        class Failure(message: String) : Event(message)
    }

    sealed class State {
        object Idle : State()
        object Creating : State()
        object Ready : State()
        object Failed : State()
    }
}

interface ShowListener {
    /**
     * Each event carries exactly one key-value parameter.
     */
    fun onEvent(name: String, param: Pair<String, String>)

    fun onError(error: Throwable, data: Any?)

    /**
     * Must run block and return its result.
     */
    fun <T> trace(name: String, block: () -> T): T
}

/**
 * Image feeds a still picture every frameDelay ms in place of the camera; ShowProvider builds it
 * from ShowMode.Active.
 */
sealed class CameraSource {
    object Camera : CameraSource()

    class Image(val path: String, val frameDelay: Long) : CameraSource()
}
