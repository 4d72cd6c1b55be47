package by.elmera.sdk.ixvivel.ui;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;
import android.util.Size;

import java.io.File;

import app.render.CameraSession;
import app.render.CleanupTask;
import app.render.RendererController;

import app.core.TypedProcessor;
import app.core.TypedSerializer;

import model.ModelStorage;

import util.TaskQueue;
import util.EventLogger;

import threads.MainThreadCheck;

public class IxviVelApi {

    public static final Size defaultSize = new Size(720, 1280);

    public ModelStorage renderer;
    public RendererController sessionManager;
    public String config;
    public boolean sessionReady;
    public boolean initializing;
    public File cacheDir;
    public TaskQueue renderQueue;
    public TaskQueue sessionQueue;
    public final Handler mainHandler;
    public HandlerThread workThread;
    public HandlerThread renderThread;

    public static volatile IxviVelApi instance;
    public static final Object instanceLock = new Object();

    public IxviVelApi() {
        mainHandler = new Handler(Looper.getMainLooper());
        sessionReady = false;
        initializing = false;
        config = "";
        renderQueue = new TaskQueue(TypedSerializer.KIND_ONE);
        sessionQueue = new TaskQueue(TypedProcessor.KIND_TWO);
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock stops two threads from creating one each.
     */
    public static IxviVelApi getInstance() {
        if (IxviVelApi.instance == null) {
            synchronized (instanceLock) {
                if (IxviVelApi.instance == null) {
                    IxviVelApi.instance = new IxviVelApi();
                }
            }
        }
        return IxviVelApi.instance;
    }

    public final void checkSessionReady() {
        if (!sessionReady)
            throw new IllegalStateException("Call initializeSession() method and wait for onComplete() first");
    }

    public final void checkInitialized() {
        // The constructor sets config to this value, so this throws until config is changed to
        // something else.
        if (config.equals(""))
            throw new IllegalStateException("Call initialize() method first");
    }

    /**
     * Throws IllegalStateException unless both checks pass. The cleanup is posted to the camera
     * session's handler, so it runs later on that handler's thread, not before this returns.
     */
    public void clearRenderState() {
        checkInitialized();
        checkSessionReady();

        sessionQueue.clear();

        sessionManager.currentModel = "";

        final CameraSession current = sessionManager.cameraSession;
        current.handler.post(new CleanupTask(current, 0));
    }

    public void destroySession() {
        // Cleared first so that checkSessionReady rejects callers for the rest of the teardown. A
        // null sessionManager is allowed, which makes repeated calls harmless.
        sessionReady = false;

        sessionQueue.clear();

        if (sessionManager != null)
            sessionManager.stop();

        if (sessionManager != null) {
            renderQueue.clear();
            MainThreadCheck.check();
            sessionManager.cameraSession.release();
            // stop() runs again here after detach(), on top of the first call above.
            if (sessionManager.running) {
                sessionManager.running = false;
                sessionManager.detach();
                sessionManager.stop();
            }
            sessionManager = null;
        }
    }

    public enum InitResult {
        OK,
        EXCEPTION_THROWN,
        LIBRARY_NOT_FOUND,
        DEVICE_UNSUPPORTED
    }

    /**
     * Logs the init event before handing back the result paired with the version string.
     */
    public final Pair<InitResult, String> wrapInitResult(final InitResult result, final String sdkVersion) {
        EventLogger.logEvent("java_sdk_init", sdkVersion);
        return Pair.create(result, sdkVersion);
    }
}
