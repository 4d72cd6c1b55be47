/*
 * Carries out queued render work in four modes. Mode 0 records the model id on the renderer
 * controller and posts a DeferredCall to the camera session's handler, carrying a CameraCallbacks
 * whose call() posts a mode 3 task. Mode 3 destroys the model's handle when the storage is valid
 * and reports success or an exception. Mode 1 handles a failure by destroying the API, logging it
 * and passing the error on. Mode 2 draws one bitmap frame and posts the next. Modes 0 and 1 read a
 * cancel flag shared with other callbacks and do nothing once it is set.
 */
package ixvivel.tasks;


import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;


import by.elmera.sdk.ixvivel.ui.IxviVelApi;
import by.elmera.ixvivel.sdk.IxvivelCoreSDK;
import by.elmera.ixvivel.sdk.utils.WSException;
import common.SdkUtils;

import app.render.CameraSession;
import app.render.RendererController;



import kotlin.jvm.functions.Function0;


import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import lambdas.DeferredCall;

import callback.Action;
import callback.ValueCallback;

import kotlin.jvm.internal.Ref;

import model.ModelStorage;
import model.RenderModel;



// Runs one of several deferred operations, chosen by the constructor that was used.
public final class DispatchTask implements Runnable {
    public final Object target;
    public final Object state;
    public final Object payload;
    public final Object callback;
    /**
     * The constructors only set 0 to 3. Any value not matched by a case runs the case 0 branch.
     */
    public final int mode;

    // Switches between 4 cases based on 'mode'
    @Override
    public final void run() {
        switch (mode) {
            case 3:
                final ModelStorage storage = (ModelStorage) this.target;
                final ValueCallback onDestroyError = (ValueCallback) this.state;
                final RenderModel destroyedModel = (RenderModel) this.payload;
                final Action onDestroyed = (Action) this.callback;
                // An invalid storage skips the destroy entirely; the model is left alone and only
                // onDestroyError, if given, hears about it.
                if (!storage.storage.valid()) {
                    if (onDestroyError != null) {
                        onDestroyError.accept(new IllegalStateException("Render model storage is invalid"));
                    }
                } else {
                    // Any result other than SUCCESS becomes a WSException naming the result;
                    // CameraCallbacks passes null for the error callback, so on that path such
                    // failures go unreported.
                    IxvivelCoreSDK.RESULT result = IxvivelCoreSDK.renderModelDestroy(destroyedModel.handle);
                    if (result == IxvivelCoreSDK.RESULT.SUCCESS) {
                        if (onDestroyed != null) {
                            onDestroyed.call();
                        }
                    } else if (onDestroyError != null) {
                        onDestroyError.accept(new WSException("Failed to destroy render model. Result: " + result));
                    }
                }
                return; // Finish execution for case 3
            case 2:
                final Function0 provider = (Function0) this.target;
                final Bitmap scaledBitmap = (Bitmap) this.state;
                final Handler handler = (Handler) this.payload;
                final Ref.ObjectRef drawFrameRunnable = (Ref.ObjectRef) this.callback;

                // Draws the bitmap on the surface, then schedules the next frame
                final Surface surface = (Surface) provider.invoke();
                // A null or invalid surface ends the loop: nothing is drawn and the next frame is
                // not posted.
                if (surface != null && surface.isValid()) {
                    Canvas canvas = surface.lockHardwareCanvas();
                    // A null canvas only skips this frame's drawing; the next frame is still
                    // scheduled below.
                    if (canvas != null) {
                        canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, new Paint());
                        surface.unlockCanvasAndPost(canvas);
                    }
                    // The ref must already hold a Runnable when this runs, or requireNonNull
                    // throws NullPointerException; posting it with no delay makes frames follow as
                    // fast as the handler runs them.
                    Objects.requireNonNull(drawFrameRunnable.element);
                    handler.post((Runnable) drawFrameRunnable.element);
                }
                return; // Finish execution for case 2
            case 1:
                final IxviVelApi failedApi = (IxviVelApi) this.target;
                final AtomicBoolean sessionCancelled = (AtomicBoolean) this.state;
                final Throwable t = (Throwable) this.payload;
                final ValueCallback onError = (ValueCallback) this.callback;

                // Once cancelled, the failure is dropped: no destroy, no event log and no onError
                // call.
                if (!sessionCancelled.get()) {
                    failedApi.destroy();
                    if (t.getMessage() != null) {
                        final String errorMessage = t.getMessage();
                        // Session-creation failures are not logged as a java_session_start event;
                        // a null message skips logging, but onError still receives the throwable.
                        if (!errorMessage.contains("Failed to create session. Result: ")) {
                            SdkUtils.logEvent("java_session_start", errorMessage);
                        }
                    }
                    // onError is called without a null check, unlike the callbacks in mode 3, so
                    // this constructor needs a non-null callback.
                    onError.accept(t);
                }
                return; // Finish execution for case 1
            default: // case 0
                final IxviVelApi api = (IxviVelApi) this.target;
                final AtomicBoolean cancelled = (AtomicBoolean) this.state;
                final RenderModel model = (RenderModel) this.payload;
                final Action onComplete = (Action) this.callback;

                final RendererController manager = api.sessionManager;
                // With the flag set or no controller, nothing is posted and onComplete is not
                // reached from here.
                if (!cancelled.get() && manager != null) {
                    // The API-taking constructor is used, so this callback's call() is the destroy
                    // path, not the camera-ready path.
                    CameraCallbacks callback = new CameraCallbacks(api, cancelled, model, onComplete);
                    // modelId is set before the load is posted to the camera session's handler.
                    manager.modelId = model.modelId;
                    CameraSession session = manager.session;
                    session.handler.post(new DeferredCall(session, model, callback));
                }
                return; // Finish execution for case 0
        }
    }

    /**
     * Failure report task, mode 1; payload is the error to pass on.
     */
    public DispatchTask(IxviVelApi target, AtomicBoolean state, Throwable payload, ValueCallback callback) {
        mode = 1;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Model-load task, mode 0; it differs from the mode 1 constructor only in payload and callback
     * types.
     */
    public DispatchTask(IxviVelApi target, AtomicBoolean state, RenderModel payload, Action callback) {
        mode = 0;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Frame-draw task, mode 2; target supplies the surface each time the task runs.
     */
    public DispatchTask(Function0 target, Bitmap state, Handler payload, Ref.ObjectRef callback) {
        mode = 2;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Model-destroy task, mode 3; state is the error callback and may be null.
     */
    public DispatchTask(ModelStorage target, ValueCallback state, RenderModel payload, Action callback) {
        mode = 3;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }

}
