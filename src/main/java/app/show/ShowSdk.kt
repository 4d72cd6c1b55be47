/*
 * Implements Show on top of the process-wide IxviVelApi singleton and the native core SDK.
 * Construction validates the device and installs resources, then stores the key and starts the
 * storage and session HandlerThreads, and records an InitResult that gates prepare. After a
 * successful init the intended order is prepare to create the native session, then bindSurface and
 * start to feed it frames, then select or render to load models on the storage thread, then stop
 * to cancel pending tasks, destroy the api and return sessionState to Idle. The key, the threads,
 * the session manager and the task handles live on the shared api, so they outlive this instance.
 */
package app.show

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.util.Pair
import android.util.Size
import android.view.SurfaceView
import androidx.activity.ComponentActivity
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import bridges.CallbackBridge
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import by.elmera.ixvivel.sdk.IxvivelCoreSDK
import by.elmera.ixvivel.sdk.utils.WSException
import ixvivel.tasks.CancelFlagCallback as CancelAction
import ixvivel.tasks.PostingCallback as CompletionCallback
import ixvivel.tasks.CameraCallbacks as FrameListener
import ixvivel.tasks.ProgressListener as GuardedCallback
import ixvivel.tasks.DispatchTask as ImageFrameTask
import ixvivel.tasks.ResultForwarder as SessionCallback
import common.SdkUtils
import common.TaskHandle
import util.MainThreadCheck.assertMainThread as checkMainThread
import extensions.headline
import extensions.horizontal
import jobs.Callbacks
import jobs.StoreKeyTask
import app.network.Labeled
import app.render.ModelTask as ModelLoadTask
import app.render.ErrorForwarder as SessionErrorCallback
import app.render.RendererController as SessionManager
import app.render.CallTask as SessionReadyCallback
import app.render.CallableTask as StartupAction
import app.render.SurfaceCallback as SurfaceHolderCallback
import resources.ResourceInstaller
import runnables.PostedTask
import runnables.SessionErrorHandler
import model.ModelStorage as StorageWorker
import java.io.File
import java.io.FileOutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow

/**
 * Opt-in is needed for TimeSource monotonic marks and for flatMapConcat in the fps flow.
 */
@OptIn(ExperimentalTime::class, FlowPreview::class)
internal class ShowSdk(
    private val appContext: Context,
    private val config: Show.Config,
    private val listener: ShowListener?
) : Show {
    /**
     * A shared singleton: its key, threads, session manager and task handles persist across
     * ShowSdk instances, which is why init refuses to run over an existing key and stop tears it
     * down through api.destroy.
     */
    private val api = IxviVelApi.getInstance()

    /**
     * Raw SDK init result
     */
    private var initResult: IxviVelApi.InitResult? = null

    /**
     * Camera source kind
     */
    private val cameraSource: CameraSource = config.cameraSource

    /**
     * The permission state last reported, null before the first report
     */
    private var permissionReported: Boolean? = null

    /**
     * Handle of the session task created by the latest prepare, kept so stop can cancel it and log
     * whether it was cancelled.
     */
    private var initSessionJob: TaskHandle? = null
    /**
     * Handle of the latest select download, set only by select.
     */
    private var renderModelJob: TaskHandle? = null

    /**
     * Error handler, processed to client
     */
    @JvmField internal var onError: ((Show.Event.Failure, suspend (Throwable) -> Unit) -> Unit)? = null

    /**
     * The checks run cheapest first: ABI, then native libraries, then resource install, then the
     * native device check. The first failing check produces its pair through api.initFailed, and
     * the later checks are skipped.
     */
    init {
        Log.d(TAG, "Sdk INIT ($config)")
        if (initResult == null) {
            // Measures the whole init, logged once the result is known.
            val timer = TimeSource.Monotonic.markNow()
            val key = config.key
            val dataDir = config.dataDir
            val storageLimit = config.storageLimit
            val workDir = File("")
            if (!api.key.equals("")) {
                throw IllegalStateException("Call destroy() before initializing SDK")
            }
            // Example: a device reporting only armeabi-v7a and x86 gets DEVICE_UNSUPPORTED, and
            // the message lists both ABIs.
            val abis = Build.SUPPORTED_ABIS
            val initPair: Pair<*, *>? = if (!abis.contains("arm64-v8a")) {
                api.initFailed(
                    IxviVelApi.InitResult.DEVICE_UNSUPPORTED,
                    "We support only arm64-v8a. Device supported ABIs are: " + Arrays.toString(abis)
                )
            } else if (!(SdkUtils.hasNativeLibrary(appContext, "c++_shared") &&
                        SdkUtils.hasNativeLibrary(appContext, "ixvivel-sdk-jni"))
            ) {
                // Both c++_shared and ixvivel-sdk-jni must be found, otherwise the native check
                // below is never reached.
                api.initFailed(IxviVelApi.InitResult.LIBRARY_NOT_FOUND, "Native .so library was not found")
            } else {
                // Only WSException is turned into a value here, so it becomes an EXCEPTION_THROWN
                // result. Any other exception type propagates out of the constructor.
                val installError = try {
                    ResourceInstaller.install(appContext, dataDir)
                    null
                } catch (e: WSException) {
                    e
                }
                if (installError != null) {
                    // A null exception message becomes an empty string in the failure pair.
                    api.initFailed(IxviVelApi.InitResult.EXCEPTION_THROWN, installError.message ?: "")
                } else {
                    // The native check returns a pair whose first value is cast to Boolean and
                    // whose second is decoded as UTF-8 bytes. The message is built before the flag
                    // is read, so it is available for the failure case.
                    val deviceSupported = IxvivelCoreSDK.isDeviceSupported()
                    val message = String(deviceSupported.second as ByteArray, StandardCharsets.UTF_8)
                    if (!(deviceSupported.first as Boolean)) {
                        api.initFailed(IxviVelApi.InitResult.DEVICE_UNSUPPORTED, message)
                    } else {
                        // Key and work dir are written to the shared api only after every check
                        // has passed.
                        api.key = key
                        api.workDir = workDir
                        // Each thread is created only when absent, so a later instance reuses the
                        // running storage thread and its StorageWorker.
                        if (api.storageThread == null) {
                            api.storageThread = HandlerThread("storage")
                            api.storageThread.start()
                            api.storage = StorageWorker(Handler(api.storageThread.looper))
                        }
                        val storage = api.storage
                        // Storing the key is posted to the storage thread, so it completes after
                        // the constructor returns. Model loads posted later by select and render
                        // queue behind it.
                        storage.handler.post(StoreKeyTask(storage, key, storageLimit))
                        // The looper of this thread backs the SessionManager that prepare creates.
                        if (api.sessionThread == null) {
                            api.sessionThread = HandlerThread("session")
                            api.sessionThread.start()
                        }
                        Pair.create(IxviVelApi.InitResult.OK, "")
                    }
                }
            }
            // Any value other than OK makes prepare report a failure and move to Failed.
            initResult = initPair?.first as IxviVelApi.InitResult?
            Log.d(TAG, "Sdk INIT (took = ${timer.elapsedNow()})")
            // A null initResult sends no event, and prepare still treats it as a failure because
            // it is not OK.
            initResult?.let { result ->
                listener?.onEvent("SDK Initialized", "result" to result.toString())
            }
        }
    }

    /**
     * Value of lifecycle, defining state of session and SDK
     */
    internal val sessionState = MutableStateFlow<Show.State>(Show.State.Idle)

    /**
     * Event flow of fps
     */
    override fun fps(): Flow<Int> = fps

    /**
     * Each Ready value starts an endless once-a-second loop. flatMapConcat collects the next Ready
     * only after the inner flow ends, and the inner flow never ends, so only the first Ready a
     * collector sees drives the emissions. Cancelling the collector stops the loop.
     */
    private val fps: Flow<Int> = sessionState
        .filterIsInstance<Show.State.Ready>()
        .flatMapConcat {
            flow {
                while (true) {
                    delay(1.seconds)
                    // Emits 0 whenever the session is not ready, so after stop the loop keeps
                    // reporting 0 rather than stopping.
                    val fps = if (api.isSessionReady) api.sessionManager.session.nativeSession.previousWindowFrames else 0
                    emit(fps)
                }
            }
        }

    /**
     * State of the session
     */
    override val state: StateFlow<Show.State>
        get() = sessionState

    /**
     * Destroy SDK, cancel all active views and etc.
     */
    override fun stop() {
        // Logged before teardown, so it shows whether the jobs were already cancelled.
        Log.d(TAG, ("Sdk to be DESTROYED \n" +
                "            |session alive: ${api.isSessionReady}, init result: $initResult" +
                "\n            |init session cancelled: ${initSessionJob?.cancelled}" +
                "  \n            |download render model cancelled: ${renderModelJob?.cancelled}  \n            |")
            .trimMargin())

        // Queued work is cancelled before the api is torn down. The state then returns to Idle,
        // which lets prepare run again.
        initSessionJob?.cancel()
        renderModelJob?.cancel()
        // Destroys the shared api state. This is the destroy() that the init check asks for before
        // a new instance can initialize.
        api.destroy()
        sessionState.value = Show.State.Idle
        // Cleared so failures raised after stop reach no handler.
        onError = null
        // Logged after cancel, so both handles should now read as cancelled.
        Log.d(TAG, ("Sdk DESTROYED\n" +
                "            |init session cancelled: ${initSessionJob?.cancelled}" +
                "  \n            |download render model cancelled: ${renderModelJob?.cancelled}  \n            |")
            .trimMargin())
    }

    /**
     * Create session
     */
    override fun prepare(context: Context) {
        // Any result other than OK, null included, reports a failure with a no-op continuation and
        // moves the state to Failed without creating a session.
        if (initResult != IxviVelApi.InitResult.OK) {
            onError?.invoke(Show.Event.Failure("Sdk init FAILED $initResult")) {}
            sessionState.value = Show.State.Failed
            return
        }
        // A call made while Creating, or while the session is ready, is a duplicate. Example: two
        // prepare calls in a row; the first sets Creating, the second falls through to the
        // duplicate report at the end.
        if (sessionState.value != Show.State.Creating && !api.isSessionReady) {
            sessionState.value = Show.State.Creating

            Log.d(TAG, "Sdk CREATE ($initResult)")
            val timer = TimeSource.Monotonic.markNow()
            val quality = config.quality
            val creationCallback = CallbackBridge(timer, this)
            val errorCallback = CallbackBridge(this, context)
            val progressCallback = Callbacks.SESSION_PROGRESS
            // A leftover sessionManager throws rather than being replaced.
            api.checkInitialized()
            if (api.sessionManager != null) {
                throw IllegalStateException("Call destroySession() before creating new session")
            }
            // Cleared before the new manager exists, so fps, refresh, select and render treat the
            // session as not ready during creation.
            api.isSessionReady = false
            api.sessionManager = SessionManager(Handler(api.sessionThread.looper))
            // One AtomicBoolean is shared by the cancel action of the new task handle and by the
            // progress, completion and error wrappers, tying all of them to this creation.
            val cancelled = AtomicBoolean(false)
            // The previous creation's task is cancelled before its handle is replaced, so only
            // that creation's own flag is affected.
            api.sessionTask.cancel()
            api.sessionTask = TaskHandle(CancelAction(cancelled, 1))
            val progress = GuardedCallback(cancelled, progressCallback, 2)
            val created = CompletionCallback(api, cancelled, creationCallback, 1)
            val failed = SessionErrorHandler(api, cancelled, errorCallback)
            // An empty work dir resolves to the root path
            if (api.workDir.absolutePath == "/") {
                val manager = api.sessionManager
                val key = api.key
                // prepare must run on the main thread. The two branches differ only in passing the
                // progress wrapper or the work dir path to StartupAction, and in the number given
                // to the callbacks.
                checkMainThread()
                val session = manager.session
                val ready = SessionReadyCallback(manager, created, 1)
                val error = SessionErrorCallback(manager, failed, 1)
                session.start(context, StartupAction(session, context, key, quality, progress, error), ready, error)
            } else {
                val manager = api.sessionManager
                val key = api.key
                val absolutePath = api.workDir.absolutePath
                checkMainThread()
                val session = manager.session
                val ready = SessionReadyCallback(manager, created, 0)
                val error = SessionErrorCallback(manager, failed, 0)
                session.start(context, StartupAction(session, context, key, quality, absolutePath, error), ready, error)
            }
            // Remembered so stop can cancel this creation.
            initSessionJob = api.sessionTask
            return
        }
        Log.d(TAG, "Sdk CREATE (duplicate) ($initResult)")
        // A duplicate leaves sessionState unchanged and goes to the listener, not to onError.
        listener?.onError(IllegalStateException("Session duplicate (alive: ${api.isSessionReady})"), null)
    }

    /**
     * Bind camera and live model preview
     */
    override fun bindSurface(surface: SurfaceView, onReady: () -> Unit, onFeetVisible: (Boolean) -> Unit) {
        // Requires an initialized api and a live session (checkInitialized, checkSession), and the
        // checkMainThread calls require the main thread.
        Log.d(TAG, "Camera INIT")
        val timer = TimeSource.Monotonic.markNow()
        // Set once the first result has reported the camera ready, so that is logged only once.
        val readyReported = Ref.BooleanRef()
        // Wrapped below as the manager's errorCallback. It receives the surface and both client
        // callbacks.
        val startAction = StartupAction(timer, this, api, surface, onReady, onFeetVisible)
        val frameListener = FrameListener(readyReported, timer, onReady, onFeetVisible)
        api.checkInitialized()
        api.checkSession()
        val surfaceCallback = SessionCallback(api, startAction, 0)
        val manager = api.sessionManager
        // The permission is read from the api, so a permission reported by setCameraPermission
        // before the session existed still applies here.
        val permitted = api.cameraPermitted
        checkMainThread()
        manager.surfaceReady = permitted
        // updateRenderer is called after each change to surfaceReady, foreground or active.
        manager.updateRenderer()
        val frameCallback = SessionCallback(api, frameListener, 1)
        checkMainThread()
        manager.errorCallback = surfaceCallback
        manager.surfaceView = surface
        // The holder callback lets later creation and destruction of the surface reach the
        // manager.
        manager.surfaceCallback = SurfaceHolderCallback(manager)
        val holder = surface.holder
        holder.addCallback(manager.surfaceCallback)
        // The surface may already exist, so the holder callback would not report it
        if (holder.surface.isValid && !manager.foreground) {
            manager.foreground = true
            IxvivelCoreSDK.appGoesForeground()
            manager.updateRenderer()
        }
        // Camera, tracking and rendering are all enabled before updateRenderer is called for the last
        // time.
        manager.session.setCameraEnabled(true)
        // The debouncer forwards to frameCallback, which wraps the FrameListener holding onReady
        // and onFeetVisible. immediate is set so the first visibility result is not delayed.
        val tracker = manager.visibilityDebouncer
        tracker.callback = frameCallback
        tracker.enabled = true
        tracker.immediate = true
        manager.active = true
        manager.updateRenderer()
    }

    /**
     * Clear the current model while the session is alive
     */
    override fun refresh() {
        // Does nothing without a ready session.
        if (api.isSessionReady) {
            api.clearModel()
        }
    }

    /**
     * Load model from a folder holding a single rmdesc file
     * @param file model folder
     */
    override fun render(file: File?, onLoaded: () -> Unit, onError: (Show.Event.Failure) -> Unit) {
        // Without a ready session it returns without calling either callback. The current model is
        // cleared before the folder is checked, so an invalid folder still leaves no model shown.
        if (!api.isSessionReady) {
            return
        }
        api.clearModel()
        if (file == null) {
            onError(Show.Event.Failure("model file is null"))
            return
        }
        // File.list returns null for a non-directory or on an I/O error. Example: a folder with
        // two matching files reports "rmdescs count is 2. Must be 1"; a plain file reports "null".
        val rmdescs: Array<String>? = file.list(ResourceLoaderHolder.rmdescFilter)
        if (rmdescs == null || rmdescs.size != 1) {
            onError(Show.Event.Failure("rmdescs count is ${rmdescs?.size ?: "null"}. Must be 1"))
            return
        }
        // Path of the single descriptor inside the folder. The folder name serves as the
        // qualifier.
        val rmfilePath = file.absoluteFile.toString() + "/" + rmdescs[0]
        val qualifier = file.name
        val doneCallback = DoneCallback(onLoaded, 1)
        val errorCallback = ResultCallback(onError, 2)

        api.checkInitialized()
        api.checkSession()
        // Any pending model task is cancelled before the load is posted.
        api.modelTask.cancel()
        val storage = api.storage
        val loaded = CallbackBridge(api, doneCallback)
        // The load runs on the storage thread. Its results arrive only through the wrapped
        // callbacks.
        storage.handler.post(ModelLoadTask(storage, errorCallback, rmfilePath, qualifier, loaded))
    }

    /**
     * Create image from model view, draw the optional header over it and the model labels
     * @param bitmap optional image drawn over the capture
     * @param watermark draw the model labels
     */
    override fun saveScreenshot(labels: Labeled, bitmap: Bitmap?, watermark: Boolean): File? {
        // Runs inside listener.trace. With no listener, photo is null and the method returns null
        // without capturing.
        val photo: Bitmap? = listener?.trace("image capture") {
            var capture: Bitmap? = null
            if (api.isSessionReady) {
                val manager = api.sessionManager
                val renderer = manager.renderer
                if (renderer != null) {
                    val modelName = manager.modelId
                    // Sized to the renderer viewport at 4 bytes per pixel, matching the pixel
                    // buffer. Example: 1080 by 1920 gives 8,294,400 bytes.
                    val shot = Bitmap.createBitmap(
                        renderer.viewport.width(),
                        renderer.viewport.height(),
                        Bitmap.Config.ARGB_8888
                    )
                    capture = shot
                    val latch = CountDownLatch(1)
                    val pixels = ByteBuffer.allocate(renderer.viewport.height() * renderer.viewport.width() * 4)
                    // The caller blocks on the latch until the posted task counts it down. If post
                    // returns false, the blank bitmap is still returned.
                    if (renderer.handler.post(PostedTask(renderer, pixels, latch))) {
                        try {
                            latch.await()
                        } catch (e: InterruptedException) {
                        }
                        // GL rows are bottom-up, flip them for the bitmap
                        val flipped = ByteBuffer.allocate(renderer.viewport.height() * renderer.viewport.width() * 4)
                        // Example with height 4: source row 0 is written at offset 3 * rowSize and
                        // row 3 at offset 0. Rows are read from pixels in order.
                        for (row in 0 until shot.height) {
                            val rowSize = shot.width * 4
                            val rowBytes = ByteArray(rowSize)
                            pixels.get(rowBytes)
                            (flipped as Buffer).position((shot.height - row - 1) * rowSize)
                            flipped.put(rowBytes)
                        }
                        (flipped as Buffer).position(0)
                        shot.copyPixelsFromBuffer(flipped)
                        // Logged only when the readback was posted.
                        SdkUtils.logEvent("photo_taken", "model", modelName)
                    }
                }
            }
            capture
        }
        if (photo == null) return null
        // Drawing goes straight onto the captured bitmap.
        val canvas = Canvas(photo)

        // The overlay is stretched to the full capture whatever its aspect ratio. SRC_OVER blends
        // it by its alpha.
        bitmap?.let { overlay ->
            val srcRect = Rect(0, 0, overlay.width, overlay.height)
            val dstRect = Rect(0, 0, canvas.width, canvas.height)
            val paint = Paint()

            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            canvas.drawBitmap(overlay, srcRect, dstRect, paint)
        }
        if (watermark) {
            val textPaint = Paint()
            textPaint.textSize = 16.horizontal()
            textPaint.isAntiAlias = true
            textPaint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            textPaint.color = Color.WHITE

            // With text size T, the first baseline sits at 40 scaled units plus T / 1.5. Each
            // later line adds 4 scaled units plus T.
            var y: Float = 40.horizontal().toFloat() + textPaint.textSize / 1.5f
            labels.subtitle?.let {
                val tx = it
                    .uppercase(Locale.getDefault())
                canvas.drawText(tx, 24.horizontal().toFloat(), y, textPaint)
            }
            labels.description?.let {
                val txt = it
                    .uppercase(Locale.getDefault())
                y += 4.horizontal() + textPaint.textSize
                canvas.drawText(txt, 24.horizontal().toFloat(), y, textPaint)
            }
            // The headline is always drawn last, in bold, below any subtitle and description.
            val txt = labels.headline()!!.uppercase(Locale.getDefault())

            textPaint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            y += 4.horizontal() + textPaint.textSize
            canvas.drawText(txt, 24.horizontal().toFloat(), y, textPaint)
        }

        val title: String? = labels.title
        // The title becomes the file name, so a null title yields null.jpg, and an existing file
        // of that name is overwritten.
        val path = File(config.photosDir.value, "$title.jpg")
        // JPEG at quality 100. When compress returns false, null is returned although the file was
        // already created.
        val bitmapRes = FileOutputStream(path).buffered().use {
            photo.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                it
            )
        }
        return if (bitmapRes) path else null
    }

    /**
     * Download model
     *
     * @param model model to download
     */
    override fun select(
        model: Labeled,
        onProgress: (Int) -> Unit,
        onDone: () -> Unit,
        onError: (Show.Event.Failure) -> Unit
    ) {
        // Without a ready session it returns without any callback. Otherwise the shown model is
        // cleared before the download starts.
        if (!api.isSessionReady) {
            return
        }
        api.clearModel()

        val title = model.title
        val callback = DoneCallback(onDone, 0)
        val errorCallback = ResultCallback(onError, 0)
        val progressCallback = ResultCallback(onProgress, 1)

        api.checkInitialized()
        api.checkSession()
        val cancelled = AtomicBoolean(false)
        api.modelTask.cancel()
        // Each download gets a fresh cancel flag. The previous task is cancelled first, so only
        // the latest download's callbacks share the live flag.
        api.modelTask = TaskHandle(CancelAction(cancelled, 0))
        val storage = api.storage
        // The done, error and progress wrappers share the fresh flag, and the download is
        // identified by the model title.
        val done = CompletionCallback(api, cancelled, callback, 0)
        val error = GuardedCallback(cancelled, errorCallback, 0)
        val progress = GuardedCallback(cancelled, progressCallback, 1)
        // Posted to the storage thread, behind any earlier storage work.
        storage.handler.post(ModelLoadTask(storage, error, title, progress, done))
        // Kept so stop() can cancel this download.
        renderModelJob = api.modelTask
    }

    /**
     * Report the camera permission state
     */
    override fun setCameraPermission(granted: Boolean) {
        // Nothing happens when granted equals the state last reported.
        if (permissionReported != granted) {
            Log.d(TAG, "Sdk SET PERMISSION (permission granted = $granted)")
            // Stored on the api so that bindSurface can copy it into a session created later.
            api.cameraPermitted = granted
            // If a session manager already exists, the change applies to it immediately, on the
            // main thread.
            val manager = api.sessionManager
            if (manager != null) {
                checkMainThread()
                manager.surfaceReady = granted
                manager.updateRenderer()
            }
            // Logged only when the state actually changes.
            SdkUtils.logEvent("tech_camera", "granted", if (granted) "true" else "false")
            permissionReported = granted
        }
    }

    /**
     * Version of the native core SDK
     */
    override fun coreSdkVersion(): String {
        // The native version is queried only after the api check has run.
        api.checkInitialized()
        return IxvivelCoreSDK.sdkVersion()
    }

    /**
     * Start the camera source: a live camera preview or a still image from assets
     */
    override fun start(activity: ComponentActivity, vararg cases: UseCase) {
        // Only Camera and Image sources are handled. Any other source kind does nothing.
        val source = cameraSource
        // Evaluated at each call, so it returns the surface of whatever session manager exists at
        // that moment, or null when there is none.
        val cameraInput = { api.sessionManager?.let { it.session.surface } }
        if (source == CameraSource.Camera) {
            // Each call creates a new single-thread executor, on which the surface provider runs.
            val cameraExecutor = Executors.newSingleThreadExecutor()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(SessionSurfaceProvider(cameraExecutor, cameraInput))
            // The preview comes first, followed by the caller's use cases.
            val useCases = arrayOf<UseCase>(preview) + cases
            val cameraProviderFuture = ProcessCameraProvider.getInstance(activity)
            // Runs on the main thread once the provider future completes, and receives the future,
            // the activity and the use cases.
            cameraProviderFuture.addListener(
                PostedTask(cameraProviderFuture, activity, useCases),
                ContextCompat.getMainExecutor(activity)
            )
        } else if (source is CameraSource.Image) {
            val file = activity.assets?.open(source.path)
            val bitmap: Bitmap = file.use { BitmapFactory.decodeStream(it) }
            val frameDelay = source.frameDelay
            val handler = Handler(Looper.getMainLooper())
            // Width and height are swapped from FRAME_SIZE. Example: a 640 by 480 frame size
            // scales the still to 480 by 640.
            val testSize = Size(IxviVelApi.FRAME_SIZE.height, IxviVelApi.FRAME_SIZE.width)
            val resizedBitmap = Bitmap.createScaledBitmap(
                bitmap,
                testSize.width,
                testSize.height,
                true
            )
            // Only the scaled copy is used from here on. An image already at that size comes back
            // as the same bitmap, which stays in use.
            if (resizedBitmap !== bitmap) bitmap.recycle()
            // The task is given the same ref that then holds it, so it can reach itself through
            // the ref.
            val deferred = Ref.ObjectRef<Any>()
            deferred.element = ImageFrameTask(cameraInput, resizedBitmap, handler, deferred)
            // Posted through the decor view, so the feed starts on the UI thread with the
            // activity, the task ref, the frame delay and the scaled bitmap.
            activity.window.decorView.post(StillImageFeed(activity, activity, deferred, frameDelay, resizedBitmap))
        }
    }

    companion object {
        /**
         * Log tag used by every Log call in this class.
         */
        private const val TAG = "Show"
    }
}
