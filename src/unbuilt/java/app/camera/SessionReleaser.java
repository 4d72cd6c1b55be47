/*
 * Links a SessionHandle to two lifecycle hooks under the handle's lock. When a session state event
 * arrives while the handle is OPENED, it finishes closing the handle. It also records the
 * completer that a later release will complete, which may be attached only once.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;

import adapter.FutureAdapter;
import checks.MainThreadCheck;

public final class SessionReleaser implements SessionEvents.Listener, FutureAdapter.Resolver {
    public final SessionHandle session;

    public SessionReleaser(SessionHandle session, int operation) {
        this.session = session;
    }


    /**
     * The event's session and its two extra values are not read; only the handle's current state
     * decides whether finishClose runs.
     */
    public void onSessionStateChanged(CameraCaptureSession cameraCaptureSession, int sessionPriority, boolean captureSequenceId) {
        SessionHandle owner = this.session;
        synchronized (owner.lock) {
            if (owner.state == SessionHandle.State.OPENED) {
                owner.finishClose();
            }
        }
    }

    /**
     * A second attach throws because a completer is already set. The returned string serves as a
     * label naming the handle.
     */
    @Override
    public Object attachReleaseCompleter(FutureAdapter.Completer completer) {
        SessionHandle owner = this.session;

        synchronized (owner.lock) {
            MainThreadCheck.checkState(owner.releaseCompleter == null, "Release completer expected to be null");
            owner.releaseCompleter = completer;
            return "Release[session=" + owner + "]";
        }
    }
}
