package ixvivel.tasks;

import android.util.Log;

import auth.AuthToken;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

import functions.Function0;
import functions.Function1;

import guards.GuardedAction;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import app.camera.TaskDispatcher;

import listeners.Action;
import listeners.ValueCallback;

import refs.FlagHolder;

import render.ModelStorage;
import render.RenderModel;

import tasks.PendingResult;
import tasks.ResultContinuation;
import tasks.TaskFactory;

import timing.DurationFormat;
import timing.StartMark;

/**
 * Holds three unrelated callbacks. The constructor used decides which method may be called,
 * because each method casts the shared fields to its own types.
 */
public final class CameraCallbacks implements Action, ValueCallback, ResultContinuation {
    public final Object ctx;
    public final Object first;
    public final Object second;
    public final Object extra;

    @Override
    public Object then(PendingResult g) {
        com.google.firebase.remoteconfig.internal.a_2 self = (com.google.firebase.remoteconfig.internal.a_2) this.ctx;
        PendingResult configFetchTask = (PendingResult) this.first;
        PendingResult installationTokenTask = (PendingResult) this.second;
        Date d = (Date) this.extra;
        // Reading the static field makes sure the class is initialised
        int[] table = com.google.firebase.remoteconfig.internal.a_2.j;
        PendingResult result;
        if (!configFetchTask.isSuccessful()) {
            result = TaskFactory.failed(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation ID for fetch.", configFetchTask.getException()));
        } else if (!installationTokenTask.isSuccessful()) {
            result = TaskFactory.failed(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation auth token for fetch.", installationTokenTask.getException()));
        } else {
            String installationId = (String) configFetchTask.getResult();
            String installationToken = ((AuthToken) installationTokenTask.getResult()).getToken();
            try {
                com.google.firebase.remoteconfig.internal.a_2.a_3 response = self.a(installationId, installationToken, d);
                // A nonzero a returns the response as an already completed result and skips the
                // chained step on self.c.
                if (response.a != 0) {
                    return TaskFactory.completed(response);
                }
                result = self.e.d(response.b).continueOnSuccess(self.c, new TaskDispatcher(response));
            } catch (FirebaseRemoteConfigException e) {
                // Fetch errors become a failed result instead of propagating.
                result = TaskFactory.failed(e);
            }
        }
        return result;
    }

    @Override
    public void call() {
        IxviVelApi ixviVelApi = (IxviVelApi) this.ctx;
        AtomicBoolean cancelled = (AtomicBoolean) this.first;
        RenderModel renderModel = (RenderModel) this.second;
        Action action = (Action) this.extra;
        // Destroys the model on the storage's handler unless the operation was cancelled
        if (!cancelled.get()) {
            ModelStorage storage = ixviVelApi.renderer;
            // The cancel flag is passed along with action. The error callback is null, so a failed
            // destroy reports nothing.
            GuardedAction onDestroyed = new GuardedAction(cancelled, action);
            storage.handler.post(new DispatchTask(storage, null, renderModel, onDestroyed));
        }
    }

    @Override
    public void onResult(Object t) {
        FlagHolder ctx = (FlagHolder) this.ctx;
        StartMark startTime = (StartMark) this.first;
        Function0 function0 = (Function0) this.second;
        Function1 function1 = (Function1) this.extra;
        Boolean feetVisible = (Boolean) t;
        // The ready log and function0 run only once. The flag is set after function0, so if
        // function0 throws, the next result repeats them.
        if (!ctx.value) {
            String tag = "Show";
            StringBuilder message = androidx.activity.e_2.a("Camera READY (took ");
            message.append(DurationFormat.format(startTime.elapsed()));
            message.append(')');
            Log.d(tag, message.toString());
            function0.invoke();
            ctx.value = true;
        }
        // function1 receives every result, including the first.
        function1.invoke(feetVisible);
    }

    public CameraCallbacks(IxviVelApi ixviVelApi, AtomicBoolean cancelled, RenderModel renderModel, Action action) {
        this.ctx = ixviVelApi;
        this.first = cancelled;
        this.second = renderModel;
        this.extra = action;
    }

    public CameraCallbacks(com.google.firebase.remoteconfig.internal.a_2 self, PendingResult configFetchTask, PendingResult installationTokenTask, Date d) {
        this.ctx = self;
        this.first = configFetchTask;
        this.second = installationTokenTask;
        this.extra = d;
    }

    public CameraCallbacks(FlagHolder ctx, StartMark startTime, Function0 function0, Function1 function1) {
        this.ctx = ctx;
        this.first = startTime;
        this.second = function0;
        this.extra = function1;
    }
}
