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

import model.ModelStorage;

import common.SdkUtils;
import common.TaskHandle;

import util.MainThreadCheck;

public class IxviVelApi {

    public static final Size FRAME_SIZE = new Size(720, 1280);

    public ModelStorage storage;
    public RendererController sessionManager;
    public String key;
    public boolean isSessionReady;
    public boolean cameraPermitted;
    public boolean initializing;
    public File workDir;
    public TaskHandle modelTask;
    public TaskHandle sessionTask;
    public final Handler mainHandler;
    public HandlerThread storageThread;
    public HandlerThread sessionThread;

    public static volatile IxviVelApi instance;
    public static final Object instanceLock = new Object();

    public IxviVelApi() {
        mainHandler = new Handler(Looper.getMainLooper());
        isSessionReady = false;
        initializing = false;
        key = "";
        modelTask = new TaskHandle(() -> {});
        sessionTask = new TaskHandle(() -> {});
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

    public final void checkSession() {
        if (!isSessionReady)
            throw new IllegalStateException("Call initializeSession() method and wait for onComplete() first");
    }

    public final void checkInitialized() {
        // The constructor sets key to this value, so this throws until config is changed to
        // something else.
        if (key.equals(""))
            throw new IllegalStateException("Call initialize() method first");
    }

    /**
     * Throws IllegalStateException unless both checks pass. The cleanup is posted to the camera
     * session's handler, so it runs later on that handler's thread, not before this returns.
     */
    public void clearModel() {
        checkInitialized();
        checkSession();

        sessionTask.cancel();

        sessionManager.modelId = "";

        final CameraSession current = sessionManager.session;
        current.handler.post(new CleanupTask(current, 0));
    }

    public void destroy() {
        // Cleared first so that checkSession rejects callers for the rest of the teardown. A
        // null sessionManager is allowed, which makes repeated calls harmless.
        isSessionReady = false;

        sessionTask.cancel();

        if (sessionManager != null)
            sessionManager.stop();

        if (sessionManager != null) {
            modelTask.cancel();
            MainThreadCheck.assertMainThread();
            sessionManager.session.release();
            // stop() runs again here after updateRenderer(), on top of the first call above.
            if (sessionManager.active) {
                sessionManager.active = false;
                sessionManager.updateRenderer();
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
     * Logs the init event before handing back the result paired with the failure message.
     */
    public final Pair<InitResult, String> initFailed(final InitResult result, final String message) {
        SdkUtils.logEvent("java_sdk_init", message);
        return Pair.create(result, message);
    }
}
