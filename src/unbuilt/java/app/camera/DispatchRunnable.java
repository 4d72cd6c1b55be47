/*
 * Packs a deferred action into a Runnable: an integer kind and the untyped target and argument it
 * acts on. The run method later casts them back and performs the matching action. Each public
 * constructor fixes one pairing of target type, argument type and kind, and the private
 * constructor stores the three values. The actions include delivering callbacks and stream values,
 * releasing surfaces and a camera controller, and removing closed sessions and finished requests
 * from shared collections under their owners' locks. They also cover scheduling a profile task,
 * restoring a list position and filling a provider once. Nothing here chooses a thread; whoever
 * posts the runnable does.
 */
package app.camera;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import kotlin.NoWhenBranchMatchedException;

import adapter.FutureAdapter;
import async.AsyncResult;
import callback.ValueCallback;
import camerabase.CameraLog;
import camerabase.OutputRequest;
import camerabase.OutputStage;
import camerabase.StatusChange;
import camerabase.StatusSnapshot;
import cameraimpl.ActionFailure;
import app.core.ActionListener;
import cameraimpl.ActionResult;
import cameraimpl.UseCounter;
import cameraimpl.ValueStream;
import checks.MainThreadCheck;
import components.LateProvider;
import components.LazyValueSet;
import databinding.FeedBinding;
import databinding.StudioFeedBinding;
import eventing.Event;
import eventing.EventHandler;
import app.ui.FeedViewModel;
import futures.FutureUtils;
import imaging.BitmapDispatcher;
import listutil.ListUtils;
import metrics.MetricSender;
import metrics.QueuedMetric;
import perf.PerfPreferences;
import profile.ProfileTask;
import provision.DeferredValue;
import provision.ValueProvider;
import registry.ListenerRegistry;
import app.collection.ui.StudioFeedViewModel;
import tracking.ReferenceTracker;
import app.render.DelayedVisibility;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on a target with an argument.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Picks the branch in run(). Values are 0 to 9, 11 to 16 and 19 to 25, one for each public
     * constructor.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Private so that only the typed constructors below can choose a kind. That keeps the casts in
     * run() consistent with what was stored.
     */
    private DispatchRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public DispatchRunnable(ActionListener target, ActionResult argument) {
        this(target, argument, 0);
    }

    public DispatchRunnable(ActionListener target, ActionFailure argument) {
        this(target, argument, 1);
    }

    public DispatchRunnable(CaptureResults.Collector target, TotalCaptureResult argument) {
        this(target, argument, 2);
    }

    public DispatchRunnable(androidx.camera.core.impl.r_2.c_2 target, androidx.camera.core.impl.r_2 argument) {
        this(target, argument, 3);
    }

    public DispatchRunnable(Surface target, SurfaceTexture argument) {
        this(target, argument, 4);
    }

    public DispatchRunnable(CameraController target, FutureAdapter.Completer argument) {
        this(target, argument, 5);
    }

    public DispatchRunnable(SyncSession target, CameraSession argument) {
        this(target, argument, 6);
    }

    public DispatchRunnable(StatusSnapshot target, ValueStream.Subscriber argument) {
        this(target, argument, 7);
    }

    public DispatchRunnable(StatusChange target, ValueStream.Subscriber argument) {
        this(target, argument, 8);
    }

    public DispatchRunnable(OutputStage.Consumer target, OutputRequest argument) {
        this(target, argument, 9);
    }

    public DispatchRunnable(UseCounter target, androidx.camera.core.impl.e_2 argument) {
        this(target, argument, 11);
    }

    public DispatchRunnable(DeferrableSurface target, String argument) {
        this(target, argument, 12);
    }

    public DispatchRunnable(androidx.constraintlayout.motion.widget.c_2 target, View[] argument) {
        this(target, argument, 13);
    }

    public DispatchRunnable(ProfileInstallerInitializer target, Context argument) {
        this(target, argument, 14);
    }

    public DispatchRunnable(FeedViewModel target, FeedBinding argument) {
        this(target, argument, 15);
    }

    public DispatchRunnable(StudioFeedBinding target, StudioFeedViewModel argument) {
        this(target, argument, 16);
    }

    public DispatchRunnable(BitmapDispatcher target, Bitmap argument) {
        this(target, argument, 19);
    }

    public DispatchRunnable(JobInfoSchedulerService target, JobParameters argument) {
        this(target, argument, 20);
    }

    public DispatchRunnable(LateProvider target, ValueProvider argument) {
        this(target, argument, 21);
    }

    public DispatchRunnable(LazyValueSet target, ValueProvider argument) {
        this(target, argument, 22);
    }

    public DispatchRunnable(Map.Entry target, Event argument) {
        this(target, argument, 23);
    }

    public DispatchRunnable(PerfPreferences target, Context argument) {
        this(target, argument, 24);
    }

    public DispatchRunnable(MetricSender target, QueuedMetric argument) {
        this(target, argument, 25);
    }

    /**
     * Until the owner's value set exists, providers are queued in pendingProviders. Once it
     * exists, each provider is resolved at once with get() and its value added. Locking on the
     * owner makes that choice atomic with whatever fills values.
     */
    private void deliverResult() {
        LazyValueSet owner = (LazyValueSet) target;
        ValueProvider result = (ValueProvider) argument;
        synchronized (owner) {
            if (owner.values == null) {
                owner.pendingProviders.add(result);
            } else {
                owner.values.add(result.get());
            }
        }
    }

    /**
     * Removes the listener from both the pending and the active list and releases its tracker
     * reference, all under the host's lock. A null owner or listener throws before the lock is
     * taken.
     */
    private void unregisterListener() {
        ListenerRegistry owner = (ListenerRegistry) target;
        Object listener = argument;

        Objects.requireNonNull(owner);
        Objects.requireNonNull(listener, "null reference");
        synchronized (owner.host.lock) {
            owner.pendingListeners.remove(listener);
            owner.listeners.remove(listener);
            ReferenceTracker.INSTANCE.release(listener);
        }
    }

    @SuppressWarnings("all")
    @Override
    public void run() {
        switch (this.kind) {

            case 0: {
                ((ActionListener) target).onSuccess((ActionResult) argument);
                break;
            }

            case 1: {
                ((ActionListener) target).onFailure((ActionFailure) argument);
                break;
            }

            case 2: {
                CaptureResults.Collector holder = (CaptureResults.Collector) target;
                TotalCaptureResult result = (TotalCaptureResult) argument;

                // Waiters that report completion are gathered first and removed after the loop, so
                // the waiter collection is not changed while it is being iterated.
                HashSet hashSet = new HashSet();
                for (CaptureResults.Waiter waiter : holder.waiters) {
                    if (waiter.onResult(result)) {
                        hashSet.add(waiter);
                    }
                }
                if (!hashSet.isEmpty()) {
                    holder.waiters.removeAll(hashSet);
                }
                break;
            }

            case 3: {
                ((androidx.camera.core.impl.r_2.c_2) target).a((androidx.camera.core.impl.r_2) argument, androidx.camera.core.impl.r_2.e_2.SESSION_ERROR_SURFACE_NEEDS_RESET);
                break;
            }

            case 4: {
                Surface surface = (Surface) target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) argument;

                // The surface is released before the texture that backs it.
                surface.release();
                surfaceTexture.release();
                break;
            }

            case 5: {
                CameraController owner = (CameraController) target;
                FutureAdapter.Completer completer = (FutureAdapter.Completer) argument;

                // Every state branch below moves the controller to RELEASING.
                CameraController.State state2 = CameraController.State.RELEASING;

                // The release future is created only once and is reused by later release calls. An
                // already-released controller gets an immediately completed null future.
                if (owner.releaseFuture == null) {
                    if (owner.state != CameraController.State.RELEASED) {
                        owner.releaseFuture = FutureAdapter.create(new CameraResolver(owner, 1));
                    } else {
                        owner.releaseFuture = FutureUtils.immediate(null);
                    }
                }
                AsyncResult future = owner.releaseFuture;

                switch (owner.state.ordinal()) {

                    // States 0 and 1 must have no open device, so release can finish at once.
                    case 0:
                    case 1: {
                        MainThreadCheck.checkState(owner.device == null, null);
                        owner.setState(state2, null, true);
                        MainThreadCheck.checkState(owner.isReleasable(), null);
                        owner.finishRelease();
                        break;
                    }

                    case 2:
                    case 4:
                    case 5:
                    case 6: {
                        // A pending state callback is cancelled, and finishRelease runs here only
                        // when cancel() returns true.
                        boolean open = owner.stateCallback.cancel();
                        owner.setState(state2, null, true);
                        if (open) {
                            MainThreadCheck.checkState(owner.isReleasable(), null);
                            owner.finishRelease();
                        }
                        break;
                    }

                    // State 3 closes the camera with false and does not call finishRelease here.
                    case 3: {
                        owner.setState(state2, null, true);
                        owner.closeCamera(false);
                        break;
                    }

                    default: {
                        String message = "release() ignored due to being in state: " + owner.state;
                        owner.debugLog(message, null);
                        break;
                    }
                }
                // Completes the caller's completer with whatever the shared release future
                // produces, including on the ignored-state path.
                FutureUtils.propagate(future, completer);
                break;
            }

            case 6: {
                SyncSession owner = (SyncSession) target;
                CameraSession controller = (CameraSession) argument;

                SessionManager manager1 = owner.manager;

                // Drops the session from both the creating and the active collections under the
                // manager's lock. onClosed is then called after the lock is released.
                synchronized (manager1.lock) {
                    manager1.creatingSessions.remove(owner);
                    manager1.sessions.remove(owner);
                }
                owner.stateCallback.onClosed(controller);
                break;
            }

            case 7: {
                StatusSnapshot owner = (StatusSnapshot) target;
                ValueStream.Subscriber listener = (ValueStream.Subscriber) argument;

                // Throws if the snapshot is null, so a subscriber never receives a null value.
                Objects.requireNonNull(owner);
                listener.onValue(owner);
                break;
            }

            case 8: {
                StatusChange owner = (StatusChange) target;
                ValueStream.Subscriber listener = (ValueStream.Subscriber) argument;

                Objects.requireNonNull(owner);
                listener.onValue(owner);
                break;
            }

            case 9: {
                OutputStage.Consumer listener = (OutputStage.Consumer) target;
                OutputRequest result = (OutputRequest) argument;

                listener.accept(result);
                break;
            }

            case 11: {
                UseCounter owner = (UseCounter) target;
                androidx.camera.core.impl.e_2 winState = (androidx.camera.core.impl.e_2) argument;

                // Each finished request is removed. When the last one is gone the completer is
                // completed with null, and both the completer and closeFuture are cleared, so the
                // next use starts fresh. A completer must be present when the set becomes empty,
                // or requireNonNull throws.
                synchronized (owner.lock) {
                    owner.activeRequests.remove(winState);
                    if (owner.activeRequests.isEmpty()) {
                        Objects.requireNonNull(owner.completer);
                        owner.completer.set(null);
                        owner.completer = null;
                        owner.closeFuture = null;
                    }
                }
                break;
            }

            case 12: {
                DeferrableSurface owner = (DeferrableSurface) target;
                // A stack trace string captured by the poster, printed only when termination
                // fails.
                String stackTrace = (String) argument;

                try {
                    owner.e.get();
                    // On success it reports the termination with the decremented counter.
                    owner.f("Surface terminated", DeferrableSurface.h.decrementAndGet(), DeferrableSurface.g.get());
                } catch (Exception e) {
                    CameraLog.error("DeferrableSurface",
                            "Unexpected surface termination for " + owner + "\nStack Trace:\n" + stackTrace, null);
                    synchronized (owner.a) {
                        // Any exception from the wait is logged and then rethrown as an
                        // IllegalArgumentException that carries the surface's closed flag and use
                        // count.
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                owner, Boolean.valueOf(owner.c), Integer.valueOf(owner.b)), e);
                    }
                }
                break;
            }

            case 13: {
                androidx.constraintlayout.motion.widget.c_2 owner = (androidx.constraintlayout.motion.widget.c_2) target;
                View[] views = (View[]) argument;

                // A tag key of -1 skips its pass. Otherwise the first pass stamps every view with
                // System.nanoTime() and the second clears the other tag to null.
                if (owner.p != -1) {
                    for (View view : views) {
                        view.setTag(owner.p, System.nanoTime());
                    }
                }
                if (owner.q != -1) {
                    for (View view : views) {
                        view.setTag(owner.q, null);
                    }
                }
                break;
            }

            case 14: {
                ProfileInstallerInitializer owner = (ProfileInstallerInitializer) target;
                Context context = (Context) argument;

                Objects.requireNonNull(owner);
                // API 28 and later get their main-looper handler from the b_2 helper. Older
                // versions use a plain Handler on the main looper.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? ProfileInstallerInitializer.b_2.a(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());

                // Math.max(1000, 1) is 1000, so the jitter is 0 to 999 and the task runs 5000 to
                // 5999 ms after posting.
                int i = new Random().nextInt(Math.max(1000, 1));

                Runnable task = new ProfileTask(context, 0);

                handler.postDelayed(task, i + 5000);
                break;
            }

            case 15: {
                FeedViewModel model = (FeedViewModel) target;
                FeedBinding render = (FeedBinding) argument;

                // A true reset flag always uses the default position. Otherwise the saved position
                // is used, or the default when none was saved.
                boolean reset = model.resetPosition.getValue().booleanValue();
                int position;
                if (reset) {
                    position = model.defaultPosition();
                } else {
                    if (reset) {
                        throw new NoWhenBranchMatchedException();
                    }
                    Integer savedPosition = model.savedPosition;
                    if (savedPosition == null) {
                        position = model.defaultPosition();
                    } else {
                        position = savedPosition;
                    }
                }
                // The selected item is updated first, then the list is moved to the same position.
                model.selectedItem.setValue(ListUtils.itemAt(model.items.getValue(), position));
                render.recyclerView.e0(position);
                break;
            }

            case 19: {
                BitmapDispatcher owner = (BitmapDispatcher) target;
                Bitmap bitmap = (Bitmap) argument;

                owner.listener.onBitmap(bitmap);
                break;
            }

            case 20: {
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) target;
                JobParameters jobParameters = (JobParameters) argument;

                JobService owner = (JobService) jobInfoSchedulerService;
                // Passing false tells the job scheduler the job finished and needs no reschedule.
                owner.jobFinished(jobParameters, false);
                break;
            }

            case 21: {
                LateProvider owner = (LateProvider) target;
                ValueProvider result = (ValueProvider) argument;

                // UNSET marks a provider that has not been filled, so a second provide throws
                // here.
                if (owner.delegate != LateProvider.UNSET) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                DeferredValue.Handler pending_requests;
                // The pending handler is taken and the delegate stored in one locked step. The
                // handler is then notified outside the lock.
                synchronized (owner) {
                    pending_requests = owner.handler;
                    owner.handler = null;
                    owner.delegate = result;
                }
                pending_requests.onAvailable(result);
                break;
            }

            case 22: {
                deliverResult();
                break;
            }

            case 23: {
                Map.Entry entry = (Map.Entry) target;
                Event event = (Event) argument;

                // Only the entry's key is used as the handler; the entry's value is ignored.
                EventHandler key = (EventHandler) entry.getKey();
                key.handle(event);
                break;
            }

            case 24: {
                PerfPreferences owner = (PerfPreferences) target;
                Context context = (Context) argument;

                // The preferences are fetched lazily and only once, in private mode 0. A null
                // context leaves them unset, so a later run can retry.
                if (owner.preferences == null && context != null) {
                    SharedPreferences preferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
                    owner.preferences = preferences;
                }
                break;
            }

            case 25: {
                MetricSender owner = (MetricSender) target;
                QueuedMetric result = (QueuedMetric) argument;

                // Forwards the queued metric together with the state it was queued with.
                owner.send(result.metric, result.state);
                break;
            }

            default: {
                unregisterListener();
            }

        }
    }
}
