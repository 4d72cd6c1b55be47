/*
 * Wraps one native session handle. A start method creates the native session from either a server
 * or a local data-pack config. Afterwards, the render-model, frame-push and completion-callback
 * methods forward to IxvivelCoreSDK with that same handle. Each forwarding method first requires a
 * valid handle and throws IllegalStateException otherwise, while a non-SUCCESS native result
 * becomes a checked WSException. pushFrame also keeps a rolling count of frames per window.
 */
package by.elmera.ixvivel.sdk;

import android.content.Context;

import by.elmera.ixvivel.sdk.utils.WSException;

import java.util.concurrent.TimeUnit;

import app.camera.LibraryLoadCallback;
import model.RenderModel;

public class Session {

    /**
     * Created empty in the constructor and passed to every native call; the native creation call
     * fills it.
     */
    public final IxvivelCoreSDKHandle handle;

    // Number of frames pushed during the last complete one-second window.
    public volatile int previousWindowFrames = 0;

    /**
     * Counts successful pushes in the current window; within this class only pushFrame writes it,
     * and it is not volatile.
     */
    public int framesInWindow = 0;

    /**
     * Starting at 0 means the first pushFrame always opens a new window and stores 0 into
     * previousWindowFrames.
     */
    public long lastWindowStartMillis = 0L;

    public Session() {
        this.handle = new IxvivelCoreSDKHandle();
    }

    /**
     * The config is built in every case, but if the handle is already valid nothing else happens,
     * so a repeated start is silently ignored.
     */
    public void startServerSession(Context context,
                                   String clientConfig,
                                   IxvivelCoreSDK.PipelineQuality pipelineQuality,
                                   IxvivelCoreSDK.ProgressCallback callback) throws WSException {
        IxvivelCoreSDK.SessionServerDataPackConfig config =
                new IxvivelCoreSDK.SessionServerDataPackConfig(clientConfig, callback, pipelineQuality);
        if (!this.handle.valid()) {
            IxvivelCoreSDK.setLoadLibraryCallback(new LibraryLoadCallback(context));
            IxvivelCoreSDK.RESULT result = IxvivelCoreSDK.sessionCreate(this.handle, config);
            if (result != IxvivelCoreSDK.RESULT.SUCCESS) {
                throw new WSException("Failed to create session. Result: " + result);
            }
        }
    }

    /**
     * This has the same skip-if-valid rule as startServerSession; the only difference is that a
     * data pack path replaces the progress callback.
     */
    public void startLocalSession(Context context,
                                  String clientConfig,
                                  IxvivelCoreSDK.PipelineQuality pipelineQuality,
                                  String dataPackPath) throws WSException {
        IxvivelCoreSDK.SessionLocalDataPackConfig config =
                new IxvivelCoreSDK.SessionLocalDataPackConfig(clientConfig, dataPackPath, pipelineQuality);
        if (!this.handle.valid()) {
            IxvivelCoreSDK.setLoadLibraryCallback(new LibraryLoadCallback(context));
            IxvivelCoreSDK.RESULT result = IxvivelCoreSDK.sessionCreateWithLocalDataPack(this.handle, config);
            if (result != IxvivelCoreSDK.RESULT.SUCCESS) {
                throw new WSException("Failed to create session. Result: " + result);
            }
        }
    }

    public void setRenderModel(RenderModel model) throws WSException {
        if (!this.handle.valid()) {
            throw new IllegalStateException("Session is not valid");
        }
        // A null model fails here with NullPointerException, after the validity check and before
        // any native call.
        IxvivelCoreSDK.RESULT result = IxvivelCoreSDK.sessionSetRenderModel(this.handle, model.handle);
        if (result != IxvivelCoreSDK.RESULT.SUCCESS) {
            throw new WSException("Setting render model failed. Result: " + result);
        }
    }

    public void pushFrame(int width, int height, int stride, float[] matrix4x4) throws WSException {
        if (!this.handle.valid()) {
            throw new IllegalStateException("Session is not valid");
        }
        final long now = System.currentTimeMillis();
        // For example, with the window starting at 10000, a push at 10999 keeps counting, while a
        // push at 11000 gives 1000 >= 1000 and rolls over. A new window opens only on a push, so a
        // pause stretches the window past one second.
        if (now - lastWindowStartMillis >= TimeUnit.SECONDS.toMillis(1)) {
            // Previous window complete
            previousWindowFrames = framesInWindow;
            framesInWindow = 0;
            lastWindowStartMillis = now;
        }

        // The rollover above has already happened by now, so a failed push can still start a new
        // window, though the frame is not counted.
        IxvivelCoreSDK.RESULT result = IxvivelCoreSDK.sessionPushFrame(this.handle, width, height, stride, matrix4x4);
        if (result != IxvivelCoreSDK.RESULT.SUCCESS) {
            throw new WSException("Push frame failed. Result: " + result);
        }
        // This is reached only after SUCCESS, since every other result throws first.
        framesInWindow++;
    }

    public void resetRenderModel() throws WSException {
        if (!this.handle.valid()) {
            throw new IllegalStateException("Session is not valid");
        }
        IxvivelCoreSDK.RESULT result = IxvivelCoreSDK.sessionResetRenderModel(this.handle);
        if (result != IxvivelCoreSDK.RESULT.SUCCESS) {
            throw new WSException("Resetting render model failed. Result: " + result);
        }
    }

    public void setFrameCompletionCallback(IxvivelCoreSDK.FrameCompletionCallback callback) throws WSException {
        if (!handle.valid()) {
            throw new IllegalStateException("Session is not valid");
        }
        // The callback goes to native code as given; null is not checked here.
        final IxvivelCoreSDK.RESULT setResult = IxvivelCoreSDK.sessionSetFrameCompletion(this.handle, callback);
        if (setResult != IxvivelCoreSDK.RESULT.SUCCESS) {
            throw new WSException("Failed to set completion callback. Result: " + setResult);
        }
    }

}
