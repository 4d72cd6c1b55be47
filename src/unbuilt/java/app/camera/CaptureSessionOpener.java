/*
 * Turns a list of resolved output surfaces into a pending capture-session open: it is an
 * asynchronous transform, and openSession receives that list. Operation 0 does the work inline
 * against a SessionHandle. Under the handle's lock it checks the state, maps deferrable surfaces
 * to their resolved surfaces, builds the output targets and an optional repeating request, and
 * hands a SessionSetup to the handle's sync session. Operation 1 passes the same inputs to
 * CaptureSessionStarter.openWithSurfaces. State refusals and the two caught exceptions come back
 * as already-failed futures rather than being thrown.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import async.AsyncResult;
import camerabase.CameraLog;
import futures.AsyncTransform;
import futures.ImmediateFuture;
import interop.EventCallback;
import interop.EventCallbacks;
import interop.EventOptions;
import params.OutputTarget;
import params.SessionSetup;

/**
 * Opens a capture session once its output surfaces are known.
 */
public final class CaptureSessionOpener implements AsyncTransform {
    /**
     * Selects the branch in openSession: 0 is set by the SessionHandle constructor and 1 by the
     * CaptureSessionStarter constructor.
     */
    public final int operation;
    /**
     * Declared as Object because its type depends on operation; openSession casts it back to match
     * the constructor that set it.
     */
    public final Object owner;
    public final CameraDevice cameraDevice;
    /**
     * Holds the r_2 config for operation 0 and a SessionSetup for operation 1, so each branch
     * casts it to its own type.
     */
    public final Object sessionConfig;

    public CaptureSessionOpener(SessionHandle owner, androidx.camera.core.impl.r_2 sessionConfig, CameraDevice targetDevice) {
        this.operation = 0;
        this.owner = owner;
        this.sessionConfig = sessionConfig;
        this.cameraDevice = targetDevice;
    }

    public CaptureSessionOpener(CaptureSessionStarter session, CameraDevice targetDevice, SessionSetup signal) {
        this.operation = 1;
        this.owner = session;
        this.cameraDevice = targetDevice;
        this.sessionConfig = signal;
    }

    /**
     * The argument is the list of surfaces that the deferrable surfaces resolved to. The result is
     * either the sync session's open future or a failed future.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final AsyncResult openSession(Object cautionObject) {

        switch (operation) {

            case 0: {
                SessionHandle owner = (SessionHandle) this.owner;
                androidx.camera.core.impl.r_2 sessionConfig = (androidx.camera.core.impl.r_2) this.sessionConfig;
                CameraDevice targetDevice = (CameraDevice) this.cameraDevice;
                List<Surface> outputSurfaces = (List<Surface>) cautionObject;
                // The state check, the surface map and the state change all happen under the
                // handle's lock, so no other holder of that lock can see them half done.
                synchronized (owner.lock) {
                    // Ordinals 0, 1 and 4 fall through to the IllegalStateException below. Ordinal
                    // 2 opens the session, and any other ordinal gets a CancellationException.
                    int ordinal = owner.state.ordinal();
                    if (ordinal != 0 && ordinal != 1) {
                        if (ordinal == 2) {
                            try {
                                androidx.camera.core.impl.j_2.a(owner.deferrableSurfaces);
                            } catch (DeferrableSurface.SurfaceClosedException e2) {
                                // When a surface is already closed, the deferrable list is emptied
                                // before the failure is returned.
                                owner.deferrableSurfaces.clear();
                                return new ImmediateFuture.Failed<>(e2);
                            }
                            // Map each deferrable surface to the surface it resolved to
                            owner.surfaceMap.clear();
                            // Pairs entries by index, so deferrableSurfaces must hold at least as
                            // many entries as outputSurfaces, in the same order.
                            for (int i = 0; i < outputSurfaces.size(); i++) {
                                owner.surfaceMap.put((DeferrableSurface) owner.deferrableSurfaces.get(i), (Surface) outputSurfaces.get(i));
                            }
                            // Removes duplicate surfaces and does not keep their order. For
                            // example, two deferrable surfaces that resolved to the same Surface
                            // give one output target.
                            HashSet hashSet = new HashSet(outputSurfaces);
                            ArrayList uniqueSurfaces = new ArrayList(hashSet);
                            // Set before any session work starts, while still under the lock.
                            owner.state = SessionHandle.State.OPENING;
                            CaptureRequest captureRequest = null;
                            CameraLog.debug("CaptureSession", "Opening capture session.", null);
                            // Session state events go both to the handle's own callback and to an
                            // adapter built from the session config.
                            CompositeStateCallback compositeCallback = new CompositeStateCallback(Arrays.asList(owner.stateCallback, new CompositeStateCallback.Adapter(sessionConfig.c)));
                            androidx.camera.core.impl.i_2 implementationOptions = sessionConfig.f.b;

                            EventCallbacks emptyCallbacks = EventCallbacks.createEmpty();
                            // Falls back to an empty callback set when the options carry no
                            // callbacks entry, so combine() still returns an object to iterate.
                            owner.eventCallbacks = implementationOptions.g(EventOptions.CALLBACKS_OPTION, emptyCallbacks);
                            EventCallbacks.Combined combined = owner.eventCallbacks.combine();
                            ArrayList captureConfigs = new ArrayList();
                            Iterator it = combined.callbacks.iterator();
                            while (it.hasNext()) {
                                EventCallback callback = (EventCallback) it.next();
                                // Throws NullPointerException if the combined set contains a null
                                // callback.
                                Objects.requireNonNull(callback);
                            }
                            androidx.camera.core.impl.g_2.a_2 configBuilder = new androidx.camera.core.impl.g_2.a_2(sessionConfig.f);
                            Iterator it2 = captureConfigs.iterator();
                            while (it2.hasNext()) {
                                configBuilder.c(((androidx.camera.core.impl.g_2) it2.next()).b);
                            }
                            ArrayList outputTargets = new ArrayList();
                            Iterator it3 = uniqueSurfaces.iterator();
                            while (it3.hasNext()) {
                                outputTargets.add(new OutputTarget((Surface) it3.next()));
                            }
                            // The composite callback is installed on the sync session before the
                            // open call, so events raised during the open reach it.
                            SyncSession syncSession = (SyncSession) owner.opener.session;
                            syncSession.stateCallback = compositeCallback;
                            Executor executor = syncSession.executor;
                            SessionStateForwarder forwarder = new SessionStateForwarder(syncSession);
                            // Type 0 setup over the unique targets. Session events run on the sync
                            // session's executor and pass through the forwarder back to the sync
                            // session.
                            SessionSetup sessionSetup = new SessionSetup(0, outputTargets, executor, forwarder);
                            try {
                                androidx.camera.core.impl.g_2 repeatingConfig = configBuilder.d();
                                // With a null device no request is built, and the setup goes out
                                // with no repeating request attached.
                                if (targetDevice != null) {
                                    CaptureRequest.Builder createCaptureRequest = targetDevice.createCaptureRequest(repeatingConfig.c);
                                    JobHolder.applyOptions(createCaptureRequest, repeatingConfig.b);
                                    captureRequest = createCaptureRequest.build();
                                }
                                if (captureRequest != null) {
                                    sessionSetup.configuration.setRequest(captureRequest);
                                }
                            } catch (CameraAccessException e) {
                                // A device that cannot create the request ends the attempt with a
                                // failed future.
                                return new ImmediateFuture.Failed<>(e);
                            }
                            return owner.opener.session.openCaptureSession(targetDevice, sessionSetup);
                        }
                        if (ordinal != 4) {
                            String message = "openCaptureSession() not execute in state: " + owner.state;
                            CancellationException e = new CancellationException(message);
                            return new ImmediateFuture.Failed<>(e);
                        }
                    }
                    String message = "openCaptureSession() should not be possible in state: " + owner.state;
                    IllegalStateException e = new IllegalStateException(message);
                    return new ImmediateFuture.Failed<>(e);
                }
            }

            default: {
                // Operation 1 hands everything, including the surface list, to
                // CaptureSessionStarter.
                return CaptureSessionStarter.openWithSurfaces((CaptureSessionStarter) this.owner, (CameraDevice) this.cameraDevice, (SessionSetup) this.sessionConfig, (List) cautionObject);
            }
        }

    }
}
