package ixvivel.tasks;

import analytics.AnalyticsClient;
import analytics.DatabaseResetHandler;
import analytics.DeviceDetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import backend.LifecycleHolder;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;
import by.elmera.ixvivel.sdk.IxvivelCoreSDK;
import by.elmera.ixvivel.sdk.utils.WSException;

import app.render.CameraSession;
import app.render.RendererController;

import com.amplitude.api.CursorWindowAllocationException;

import completion.ScheduleCallback;

import functions.Function0;

import http.HttpClient;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import lambdas.DeferredCall;
import lambdas.ScheduledEventWork;

import listeners.Action;
import listeners.EventLogger;
import listeners.ValueCallback;

import refs.ObjectHolder;

import render.ModelStorage;
import render.RenderModel;

import scheduler.EventScheduler;

import transport.EventRecord;
import transport.FilterModeValue;

// Runs one of several deferred operations, chosen by the constructor that was used.
public final class DispatchTask implements Runnable {
    /**
     * The four fields are untyped. run() casts them by mode, so each constructor's parameter order
     * decides what they hold.
     */
    public final Object target;
    public final Object state;
    public final Object payload;
    public final Object callback;
    /**
     * The constructors only set 0 to 5. Any value not matched by a case runs the case 0 branch.
     */
    public final int mode;

    // Switches between 6 cases based on 'mode'
    @Override
    public final void run() {
        switch (mode) {
            case 5:
                final EventScheduler scheduler = (EventScheduler) this.target;
                final FilterModeValue eventName = (FilterModeValue) this.state;
                final ScheduleCallback futureHandler = (ScheduleCallback) this.payload;
                final EventRecord event = (EventRecord) this.callback;

                final Logger logger = EventScheduler.LOGGER;

                try {
                    // A missing backend is not thrown. It is reported to futureHandler as an
                    // IllegalArgumentException, and nothing is queued.
                    final LifecycleHolder holder = scheduler.backends.get(eventName.getBackendName());
                    if (holder == null) {
                        final String errorMessage = String.format("Transport backend '%s' is not registered", eventName.getBackendName());
                        logger.warning(errorMessage);
                        futureHandler.onScheduled(new IllegalArgumentException(errorMessage));
                        return;
                    }

                    // The backend transforms the event before it is queued. Passing null to
                    // onScheduled signals success.
                    final EventRecord filteredEvent = holder.transform(event);
                    scheduler.guard.run(new ScheduledEventWork(scheduler, eventName, filteredEvent));
                    futureHandler.onScheduled(null);
                } catch (Exception ex) {
                    // Exceptions from transform or guard.run are logged and passed to the same
                    // callback.
                    logger.warning("Error scheduling event " + ex.getMessage());
                    futureHandler.onScheduled(ex);
                }
                return; // Finish execution for case 5
            case 4:
                final AnalyticsClient client = (AnalyticsClient) this.target;
                Context context = (Context) this.state;
                String userId = (String) this.payload;
                AnalyticsClient oldInstance = (AnalyticsClient) this.callback;
                // initialized is set only as the last step. After a
                // CursorWindowAllocationException it stays false, so a later run tries again.
                if (!client.initialized) {
                    try {
                        // Migration runs only for the instance named $default_instance, and before
                        // any value is read from the database.
                        if (client.instanceName.equals("$default_instance")) {
                            AnalyticsClient.migratePreferences(context);
                            AnalyticsClient.migrateDatabase(context);
                        }
                        client.httpClient = new HttpClient(new HttpClient.Builder());
                        client.deviceDetails = new DeviceDetails(context);
                        client.deviceId = client.createDeviceId();
                        client.deviceDetails.prefetch();
                        // A supplied userId is set on oldInstance and persisted. With null, the
                        // persisted value is restored instead.
                        if (userId != null) {
                            oldInstance.userId = userId;
                            client.database.putValue("user_id", userId);
                        } else {
                            oldInstance.userId = client.database.getValue("user_id");
                        }
                        // opt_out counts as set only when the stored value is exactly 1. A missing
                        // value or any other value means false.
                        Long longValue = client.database.getLongValue("opt_out");
                        client.optOut = longValue != null && longValue.longValue() == 1;
                        client.previousSessionId = client.readLong("previous_session_id", -1L);
                        // A negative stored value, including the -1 default, leaves sessionId
                        // unchanged.
                        if (client.previousSessionId >= 0) {
                            client.sessionId = client.previousSessionId;
                        }
                        client.sequenceNumber = client.readLong("sequence_number", (long) 0);
                        client.lastEventId = client.readLong("last_event_id", -1L);
                        client.lastIdentifyId = client.readLong("last_identify_id", -1L);
                        client.lastEventTime = client.readLong("last_event_time", -1L);
                        client.database.resetListener = new DatabaseResetHandler(client, oldInstance);
                        client.initialized = true;
                    } catch (CursorWindowAllocationException e) {
                        // On this failure apiKey on oldInstance is cleared, and the fields
                        // assigned before the failure keep their new values.
                        Log.e("p7.d", String.format("Failed to initialize Amplitude SDK due to: %s", new Object[]{e.getMessage()}));
                        oldInstance.apiKey = null;
                    }
                }
                return; // Finish execution for case 4 (init)
            case 3:
                final ModelStorage storage = (ModelStorage) this.target;
                final ValueCallback onDestroyError = (ValueCallback) this.state;
                final RenderModel destroyedModel = (RenderModel) this.payload;
                final Action onDestroyed = (Action) this.callback;
                // Both callbacks may be null. CameraCallbacks passes null for onDestroyError, so a
                // failed destroy is then silent.
                if (!storage.nativeStorage.valid()) {
                    if (onDestroyError != null) {
                        onDestroyError.onResult(new IllegalStateException("Render model storage is invalid"));
                    }
                } else {
                    // Only SUCCESS counts. Any other result is wrapped in a WSException that
                    // includes the result.
                    IxvivelCoreSDK.RESULT result = IxvivelCoreSDK.renderModelDestroy(destroyedModel.handle);
                    if (result == IxvivelCoreSDK.RESULT.SUCCESS) {
                        if (onDestroyed != null) {
                            onDestroyed.call();
                        }
                    } else if (onDestroyError != null) {
                        onDestroyError.onResult(new WSException("Failed to destroy render model. Result: " + result));
                    }
                }
                return; // Finish execution for case 3
            case 2:
                final Function0 provider = (Function0) this.target;
                final Bitmap scaledBitmap = (Bitmap) this.state;
                final Handler handler = (Handler) this.payload;
                final ObjectHolder drawFrameRunnable = (ObjectHolder) this.callback;

                // Draws the bitmap on the surface, then schedules the next frame
                final Surface surface = (Surface) provider.invoke();
                // The next frame is posted only while the surface is valid. The loop stops once
                // the provider returns null or an invalid surface.
                if (surface != null && surface.isValid()) {
                    Canvas canvas = surface.lockHardwareCanvas();
                    // A null canvas skips drawing for this frame, but the next frame is still
                    // scheduled.
                    if (canvas != null) {
                        canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, new Paint());
                        surface.unlockCanvasAndPost(canvas);
                    }
                    // The holder must already hold the frame runnable. An empty holder throws
                    // NullPointerException here.
                    Objects.requireNonNull(drawFrameRunnable.value);
                    handler.post((Runnable) drawFrameRunnable.value);
                }
                return; // Finish execution for case 2
            case 1:
                final IxviVelApi ixviVelApiException = (IxviVelApi) this.target;
                final AtomicBoolean sessionCancelled = (AtomicBoolean) this.state;
                final Throwable t = (Throwable) this.payload;
                final ValueCallback onError = (ValueCallback) this.callback;

                // Once the session is cancelled, the error is dropped: no teardown, no report and
                // no callback.
                if (!sessionCancelled.get()) {
                    // The session is destroyed before onError runs.
                    ixviVelApiException.destroySession();
                    if (t.getMessage() != null) {
                        final String errorMessage = t.getMessage();
                        // Messages containing the session-creation prefix are not reported. A null
                        // message skips reporting, but the error still reaches onError.
                        if (!errorMessage.contains("Failed to create session. Result: ")) {
                            EventLogger.report("java_session_start", errorMessage);
                        }
                    }
                    onError.onResult(t);
                }
                return; // Finish execution for case 1
            default: // case 0
                final IxviVelApi ixviVelApiRender = (IxviVelApi) this.target;
                final AtomicBoolean cancelled = (AtomicBoolean) this.state;
                final RenderModel model = (RenderModel) this.payload;
                final Action onComplete = (Action) this.callback;

                final RendererController manager = ixviVelApiRender.sessionManager;
                // Nothing happens when the operation is cancelled or when sessionManager is null.
                if (!cancelled.get() && manager != null) {
                    CameraCallbacks callback = new CameraCallbacks(ixviVelApiRender, cancelled, model, onComplete);
                    // modelPath is set before the load is posted to the camera session's handler.
                    manager.modelPath = model.path;
                    CameraSession session = manager.session;
                    // CameraCallbacks carries the same cancel flag, model and onComplete into the
                    // follow-up step.
                    session.handler.post(new DeferredCall(session, model, callback));
                }
                return; // Finish execution for case 0
        }
    }

    public DispatchTask(IxviVelApi target, AtomicBoolean state, Throwable payload, ValueCallback callback) {
        mode = 1;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }

    public DispatchTask(IxviVelApi target, AtomicBoolean state, RenderModel payload, Action callback) {
        mode = 0;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }

    public DispatchTask(AnalyticsClient target, Context state, String payload, AnalyticsClient callback) {
        mode = 4;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }

    public DispatchTask(Function0 target, Bitmap state, Handler payload, ObjectHolder callback) {
        mode = 2;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }

    public DispatchTask(ModelStorage target, ValueCallback state, RenderModel payload, Action callback) {
        mode = 3;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }

    public DispatchTask(EventScheduler target, FilterModeValue state, ScheduleCallback payload, EventRecord callback) {
        mode = 5;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }
}
