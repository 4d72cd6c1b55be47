/*
 * Packs many small callbacks into one class: each constructor stores a target object and a kind
 * code, and each interface method switches on that code, casts the target and acts on it. The run
 * method either posts a gzip-compressed JSON request and turns the outcome into a status, redirect
 * URL and delay, or groups cursor rows into per-id metadata sets. Other methods store a completer
 * under a lock, delete report files after a successful enqueue, forward observed values, install a
 * native component, record settings around SDK start and reschedule stored delivery contexts. In
 * the methods that switch, an unmatched kind falls into the default branch, which casts the target
 * to that branch's type.
 */
package app.camera;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.camera.core.impl.DeferrableSurface;

import analytics.FacebookAnalytics;
import app.crash.CrashGuard;
import backend.CctTransportBackend;
import by.elmera.platform.FragmentViewBindingDelegate;
import by.elmera.platform.FragmentViewBindingDelegate$1$viewLifecycleOwnerObserver$1$1;
import by.elmera.ixvivel.sdk.IxvivelCoreSDK;
import cameracore.CameraRepository;
import checks.KotlinCheck;
import deferred.Deferred;
import deferred.Provider;
import events.EventLoggers;
import executors.ExecutorSource;
import fetching.FetchPayload;
import format.Format;
import futures.CompleterAdapter;
import json.JsonEncoder;
import loading.Loader;
import logging.Logging;
import model.ResponseBody;
import model.ResponseParser;
import nativecomponent.NativeComponent;
import nativecomponent.NativeComponentHolder;
import nativeload.LibraryLoader;
import pending.PendingFuture;
import persistence.EventStore;
import persistence.StoreOperation;
import propagation.Propagation;
import reporting.ReportCoordinator;
import reporting.ReportExecutors;
import reporting.SessionReport;
import runtime.DeliveryContext;
import scheduling.ContextRescheduler;
import service.ServiceHandle;
import social.SdkConfig;
import social.UserSettings;
import storage.ReportStorage;
import storage.SessionFileFilter;
import sync.SyncGuard;
import tasks.Continuation;
import tasks.SuccessContinuation;
import tasks.Task;
import tasks.TaskResults;
import tracking.ActivityTracker;

import com.google.firebase.encoders.EncodingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One instance serves only the interface method whose branch matches its kind. Calling another
 * method runs that method's default branch against a target of the wrong type.
 */
public final class LifecycleOwnerScope implements androidx.lifecycle.w_2, CompleterAdapter.Resolver, SdkConfig.InitCallback, IxvivelCoreSDK.LoadLibraryCallback, Loader.Listener, SyncGuard.CriticalSection, EventStore.Function, Deferred.Handler, Continuation, SuccessContinuation {
    // Selects which of the wrapped behaviours the callbacks run for the held target.
    public final int kind;
    /**
     * Held by reference only. Each branch casts it to the type its kind implies, so a kind and
     * target that do not match fail with ClassCastException.
     */
    public final Object target;

    /**
     * Kind 9 posts an HTTP request for the backend target. Every other kind treats the target as a
     * map from id to metadata sets and the input as a cursor.
     */
    @Override
    public Object run(Object input) {
        try {
            switch (this.kind) {
                case 9:
                    // Fails fast on a null backend before any connection is opened.
                    Objects.requireNonNull((CctTransportBackend) this.target);
                    Logging.debugFormatted("CctTransportBackend", "Making request to: %s", ((CctTransportBackend.HttpRequest) input).url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) ((CctTransportBackend.HttpRequest) input).url.openConnection();
                    // The connect timeout is fixed at 30000 ms, while the read timeout comes from
                    // the backend target.
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(((CctTransportBackend) this.target).readTimeout);
                    httpURLConnection.setDoOutput(true);
                    // Redirects are not followed automatically, so a 301, 302 or 307 reaches the
                    // Location branch below and is returned to the caller.
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", new Object[]{"3.0.0"}));
                    // The request body is gzip-compressed JSON, and gzip is accepted in reply; the
                    // reply is decompressed only if the server marks it so.
                    httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = ((CctTransportBackend.HttpRequest) input).apiKey;
                    // The key header is sent only when the request carries a key; a null key sends
                    // no header.
                    if (apiKey != null) {
                        httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // Try-with-resources closes the gzip stream before the connection stream, so
                    // the compressed trailer is written before the response is read.
                    try (OutputStream outputStream = httpURLConnection.getOutputStream();
                         OutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
                        ((JsonEncoder) ((CctTransportBackend) this.target).encoder).encode(((CctTransportBackend.HttpRequest) input).body, new BufferedWriter(new OutputStreamWriter(gZIPOutputStream)));
                    } catch (ConnectException | UnknownHostException e) {
                        Logging.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                        // A connection failure becomes a synthetic status 500 with no redirect and
                        // zero delay, not a thrown error.
                        return new CctTransportBackend.HttpResponse(500, null, 0);
                    } catch (EncodingException | IOException encodingError) {
                        Logging.error("CctTransportBackend", "Couldn't encode request, returning with 400", encodingError);
                        // An encoding or write failure becomes a synthetic status 400 with no
                        // redirect and zero delay.
                        return new CctTransportBackend.HttpResponse(400, null, 0);
                    }
                    // An IOException here is not caught by the clauses above; it reaches the outer
                    // catch and is rethrown unchanged.
                    int responseCode = httpURLConnection.getResponseCode();
                    Logging.debug("CctTransportBackend", "Status Code: " + responseCode);
                    Logging.debug("CctTransportBackend", "Content-Type: " + httpURLConnection.getHeaderField("Content-Type"));
                    Logging.debug("CctTransportBackend", "Content-Encoding: " + httpURLConnection.getHeaderField("Content-Encoding"));
                    // For example, 404 returns (404, null, 0), 200 parses the body, and 301, 302
                    // or 307 skip ahead to the Location branch.
                    if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                        if (responseCode != 200) {
                            return new CctTransportBackend.HttpResponse(responseCode, null, 0);
                        }
                        try (InputStream inputStream = httpURLConnection.getInputStream();
                             InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                                     ? new GZIPInputStream(inputStream) : inputStream) {
                            // The only field taken from the parsed body is the delay in
                            // milliseconds, returned alongside the 200 status.
                            long delayMillis = ((ResponseBody) ResponseParser.parse(new BufferedReader(new InputStreamReader(responseStream)))).delayMillis;
                            return new CctTransportBackend.HttpResponse(responseCode, null, delayMillis);
                        }
                    }
                    String headerField = httpURLConnection.getHeaderField("Location");
                    // The redirect response carries the Location header as a URL and a zero delay.
                    return new CctTransportBackend.HttpResponse(responseCode, new URL(headerField), 0);
                default:
                    // Reads column 0 as the id and columns 1 and 2 as the entry strings, from the
                    // cursor's current position to its end. For example, rows (5,"a","x") and
                    // (5,"b","y") leave id 5 mapped to a set holding both entries.
                    Map metadataById = (Map) this.target;
                    Cursor cursor = (Cursor) input;
                    Format defaultFormat = EventStore.DEFAULT_FORMAT;
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        Set set = (Set) metadataById.get(Long.valueOf(id));
                        // A set is created only when an id is first seen, so later rows with that
                        // id add to the same set.
                        if (set == null) {
                            set = new HashSet();
                            metadataById.put(Long.valueOf(id), set);
                        }
                        set.add(new EventStore.MetadataEntry(cursor.getString(1), cursor.getString(2), null));
                    }
                    // The result lives in the mutated map, not in the return value.
                    return null;
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException escape a method that does not declare them
            // without being wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns a description string for the completer's owner. Kinds 1 and 2 store the completer on
     * the target so other code can complete it later; any other kind links a pending future to it.
     */
    @Override
    public Object onResult(CompleterAdapter.Completer completer) {
        switch (this.kind) {
            case 1:
                CameraRepository cameraRepository = (CameraRepository) this.target;
                // Assigning under the target's lock makes the completer visible to threads that
                // read it under the same lock.
                synchronized (cameraRepository.lock) {
                    cameraRepository.deinitCompleter = completer;
                }
                return "CameraRepository-deinit";
            case 2:
                DeferrableSurface deferrableSurface = (DeferrableSurface) this.target;
                // Uses the surface's own lock object, in the same way as the repository branch
                // above.
                synchronized (deferrableSurface.a) {
                    deferrableSurface.d_4 = completer;
                }
                return "DeferrableSurface-termination(" + deferrableSurface + ")";
            default:
                PendingFuture future = (PendingFuture) this.target;
                // Links the pending future to the completer through Propagation, with a
                // pass-through transform and the executor from ExecutorSource.direct(), and passes
                // false as the first argument.
                Propagation.propagate(false, future, Propagation.PASS_THROUGH, completer, ExecutorSource.direct());
                return "nonCancellationPropagating[" + future + "]";
        }
    }

    /**
     * Kind 16 returns a Boolean telling whether the report was enqueued. Any other kind counts
     * down the target latch and returns null.
     */
    @Override
    public Object handleResult(Task task) {
        boolean enqueued;
        switch (this.kind) {
            case 16:
                ReportCoordinator coordinator = (ReportCoordinator) this.target;
                Objects.requireNonNull(coordinator);
                // A successful task yields the report whose session id selects the files to
                // remove. A failed task keeps them, so nothing is lost when enqueueing fails.
                if (task.isSuccessful()) {
                    SessionReport report = (SessionReport) task.getResult();
                    String message = "Crashlytics report successfully enqueued to DataTransport: " + report.getSessionId();
                    // Level 3 is Log.DEBUG, so the message is written only when debug logging is
                    // enabled for that tag.
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", message, (Throwable) null);
                    }
                    ReportStorage reportStorage = coordinator.storage;
                    String sessionId = report.getSessionId();
                    SessionFileFilter filter = new SessionFileFilter(sessionId);
                    // Combines the matching files from the regular, priority and native report
                    // directories, so every file of session "s1" in any of the three is deleted.
                    for (File file : (ArrayList<File>) (ArrayList) ReportStorage.combine(ReportStorage.listFiles(reportStorage.reportsDir, filter), ReportStorage.listFiles(reportStorage.priorityReportsDir, filter), ReportStorage.listFiles(reportStorage.nativeReportsDir, filter))) {
                        file.delete();
                    }
                    enqueued = true;
                } else {
                    // Logs the task's exception as a warning and reports false; no files are
                    // touched.
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
                    enqueued = false;
                }
                return Boolean.valueOf(enqueued);
            default:
                ExecutorService executorService = ReportExecutors.executor;
                ((CountDownLatch) this.target).countDown();
                return null;
        }
    }

    /**
     * Kind 0 hands the value to the subscriber. Any other kind treats the target as a binding
     * delegate and the value as an owner.
     */
    @Override
    public void d(Object value) {
        switch (this.kind) {
            case 0:
                ((LiveValue.Subscriber) this.target).accept(value);
                return;
            default:
                FragmentViewBindingDelegate fragmentViewBindingDelegate = (FragmentViewBindingDelegate) this.target;
                androidx.lifecycle.q_2 owner = (androidx.lifecycle.q_2) value;
                KotlinCheck.checkParameter(fragmentViewBindingDelegate, "this$0");
                // A null owner is ignored. Otherwise a new observer bound to the delegate is
                // registered through the owner.
                if (owner != null) {
                    owner.a().a(new FragmentViewBindingDelegate$1$viewLifecycleOwnerObserver$1$1(fragmentViewBindingDelegate));
                    return;
                }
                return;
        }
    }

    /**
     * Stores the provider's component in the holder as soon as it is available, after a debug log
     * line.
     */
    @Override
    public void onAvailable(Provider provider) {
        NativeComponentHolder holder = (NativeComponentHolder) this.target;
        Objects.requireNonNull(holder);
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", (Throwable) null);
        }
        holder.component.set((NativeComponent) provider.get());
    }

    /**
     * Sets the pre-init setting to true before starting activity tracking and the post-init
     * setting to false afterwards, each stamped with the current time. It then marks the SDK
     * initialized and builds the target's logger.
     */
    public void initSdk() {
        FacebookAnalytics firebaseAnalytics = (FacebookAnalytics) this.target;
        KotlinCheck.checkParameter(firebaseAnalytics, "this$0");
        HashSet<com.facebook.c_2> behaviors = SdkConfig.behaviors;
        AtomicBoolean loadedBefore = UserSettings.loaded;
        // Skipped when CrashGuard already has UserSettings registered. Errors are passed to
        // CrashGuard instead of escaping, so tracking still starts.
        if (!CrashGuard.isRegistered(UserSettings.class)) {
            try {
                UserSettings.Setting preInit = UserSettings.preInitSetting;
                preInit.value = Boolean.TRUE;
                preInit.timestamp = System.currentTimeMillis();
                // If settings are already loaded, the new value is saved now; otherwise loading is
                // triggered instead.
                if (UserSettings.loaded.get()) {
                    UserSettings.saveSetting(UserSettings.preInitSetting);
                } else {
                    UserSettings.ensureLoaded();
                }
            } catch (Throwable th) {
                CrashGuard.reportCrash(th, UserSettings.class);
            }
        }
        ActivityTracker.start((Application) SdkConfig.applicationContext, SdkConfig.applicationId);
        AtomicBoolean loadedAfter = UserSettings.loaded;
        // Same guard and load-or-save rule as the pre-init step, applied after tracking has
        // started.
        if (!CrashGuard.isRegistered(UserSettings.class)) {
            try {
                UserSettings.Setting postInit = UserSettings.postInitSetting;
                postInit.value = Boolean.FALSE;
                postInit.timestamp = System.currentTimeMillis();
                if (UserSettings.loaded.get()) {
                    UserSettings.saveSetting(UserSettings.postInitSetting);
                } else {
                    UserSettings.ensureLoaded();
                }
            } catch (Throwable th) {
                CrashGuard.reportCrash(th, UserSettings.class);
            }
        }
        // The flag is set only after both setting steps and the tracker start, and the logger is
        // created last.
        SdkConfig.initialized = Boolean.TRUE;
        firebaseAnalytics.logger = EventLoggers.create(firebaseAnalytics.loggerSource);
    }

    /**
     * Kind 10 runs the stored operation and returns its result. Any other kind reschedules every
     * active delivery context and returns null.
     */
    @Override
    public Object flush() {
        switch (this.kind) {
            case 10:
                return ((StoreOperation) this.target).execute();
            default:
                ContextRescheduler rescheduler = (ContextRescheduler) this.target;
                for (DeliveryContext context : rescheduler.store.activeContexts()) {
                    // Each active context is passed to the scheduler with the argument 1.
                    rescheduler.scheduler.schedule(context, 1);
                }
                return null;
        }
    }

    /**
     * Returns an already completed task that holds the result given at construction, whatever the
     * input.
     */
    @Override
    public Task transform(Object input) {
        com.google.firebase.remoteconfig.internal.a_2.a_3 result = (com.google.firebase.remoteconfig.internal.a_2.a_3) this.target;
        FetchPayload payload = (FetchPayload) input;
        int[] durations = com.google.firebase.remoteconfig.internal.a_2.j;
        return TaskResults.completed(result);
    }

    public LifecycleOwnerScope(DeferrableSurface deferrableSurface) {
        this.kind = 2;
        this.target = deferrableSurface;
    }

    /**
     * Kind 5 has no case label, so d reaches this delegate through its default branch.
     */
    public LifecycleOwnerScope(FragmentViewBindingDelegate fragmentViewBindingDelegate) {
        this.kind = 5;
        this.target = fragmentViewBindingDelegate;
    }

    public LifecycleOwnerScope(com.google.firebase.remoteconfig.internal.a_2.a_3 result) {
        this.kind = 18;
        this.target = result;
    }

    public LifecycleOwnerScope(FacebookAnalytics firebaseAnalytics) {
        this.kind = 4;
        this.target = firebaseAnalytics;
    }

    public LifecycleOwnerScope(NativeComponentHolder holder) {
        this.kind = 15;
        this.target = holder;
    }

    /**
     * Kind 14 has no case label, so run reaches this map through its default cursor branch.
     */
    public LifecycleOwnerScope(Map metadataById) {
        this.kind = 14;
        this.target = metadataById;
    }

    /**
     * Kind 17 has no case label, so handleResult reaches this latch through its default branch.
     */
    public LifecycleOwnerScope(CountDownLatch latch) {
        this.kind = 17;
        this.target = latch;
    }

    public LifecycleOwnerScope(Loader loader) {
        this.kind = 8;
        this.target = loader;
    }

    public LifecycleOwnerScope(ReportCoordinator coordinator) {
        this.kind = 16;
        this.target = coordinator;
    }

    public LifecycleOwnerScope(LiveValue.Subscriber subscriber) {
        this.kind = 0;
        this.target = subscriber;
    }

    public LifecycleOwnerScope(CctTransportBackend backend) {
        this.kind = 9;
        this.target = backend;
    }

    /**
     * Kind 3 has no case label, so onResult reaches this future through its default branch.
     */
    public LifecycleOwnerScope(PendingFuture future) {
        this.kind = 3;
        this.target = future;
    }

    public LifecycleOwnerScope(ServiceHandle handle) {
        this.kind = 6;
        this.target = handle;
    }

    public LifecycleOwnerScope(CameraRepository cameraRepository) {
        this.kind = 1;
        this.target = cameraRepository;
    }

    /**
     * Kind 11 has no case label, so flush reaches this rescheduler through its default branch.
     */
    public LifecycleOwnerScope(ContextRescheduler rescheduler) {
        this.kind = 11;
        this.target = rescheduler;
    }

    public LifecycleOwnerScope(StoreOperation operation) {
        this.kind = 10;
        this.target = operation;
    }

    // Lets checked exceptions pass through callback methods that do not declare them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of erasure the cast to T is unchecked, so the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
