package ixvivel.tasks;

import android.util.Log;


import by.elmera.sdk.ixvivel.ui.IxviVelApi;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.time.TimeMark;

import guards.GuardedAction;

import java.util.concurrent.atomic.AtomicBoolean;


import callback.Action;
import callback.ValueCallback;


import model.ModelStorage;
import model.RenderModel;


import timing.DurationFormat;

/**
 * Holds two unrelated callbacks. The constructor used decides which method may be called,
 * because each method casts the shared fields to its own types.
 */
public final class CameraCallbacks implements Action, ValueCallback {
    public final Object ctx;
    public final Object first;
    public final Object second;
    public final Object extra;

    @Override
    public void call() {
        IxviVelApi ixviVelApi = (IxviVelApi) this.ctx;
        AtomicBoolean cancelled = (AtomicBoolean) this.first;
        RenderModel renderModel = (RenderModel) this.second;
        Action action = (Action) this.extra;
        // Destroys the model on the storage's handler unless the operation was cancelled
        if (!cancelled.get()) {
            ModelStorage storage = ixviVelApi.storage;
            // The cancel flag is passed along with action. The error callback is null, so a failed
            // destroy reports nothing.
            GuardedAction onDestroyed = new GuardedAction(cancelled, action);
            storage.handler.post(new DispatchTask(storage, null, renderModel, onDestroyed));
        }
    }

    @Override
    public void accept(Object t) {
        Ref.BooleanRef readyReported = (Ref.BooleanRef) this.ctx;
        TimeMark startTime = (TimeMark) this.first;
        Function0 onReady = (Function0) this.second;
        Function1 onFeetVisible = (Function1) this.extra;
        Boolean feetVisible = (Boolean) t;
        // The ready log and onReady run only once. The flag is set after onReady, so if
        // onReady throws, the next result repeats them.
        if (!readyReported.element) {
            String tag = "Show";
            StringBuilder message = new StringBuilder("Camera READY (took ");
            message.append(DurationFormat.format(startTime));
            message.append(')');
            Log.d(tag, message.toString());
            onReady.invoke();
            readyReported.element = true;
        }
        // onFeetVisible receives every result, including the first.
        onFeetVisible.invoke(feetVisible);
    }

    public CameraCallbacks(IxviVelApi ixviVelApi, AtomicBoolean cancelled, RenderModel renderModel, Action action) {
        this.ctx = ixviVelApi;
        this.first = cancelled;
        this.second = renderModel;
        this.extra = action;
    }

    public CameraCallbacks(Ref.BooleanRef readyReported, TimeMark startTime, Function0 onReady, Function1 onFeetVisible) {
        this.ctx = readyReported;
        this.first = startTime;
        this.second = onReady;
        this.extra = onFeetVisible;
    }
}
