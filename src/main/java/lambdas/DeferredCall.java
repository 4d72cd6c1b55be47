/*
 * Packs three kinds of posted work into one Runnable: the constructor overload sets the mode, and
 * the untyped fields hold that mode's arguments, which run() casts back. The cast types must match
 * the overload, or run() fails with a ClassCastException.
 */
package lambdas;

import app.render.CameraSession;
import by.elmera.ixvivel.sdk.utils.WSException;
import by.elmera.sdk.ixvivel.ui.IxviVelApi;
import callback.Action;
import callback.ValueCallback;
import ixvivel.tasks.CameraCallbacks;
import model.RenderModel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mode 0, on the main thread: the session is ready. Mode 1, on the session thread: sets the render
 * model on the session. Mode 2, on the main thread: reports an error.
 */
public final class DeferredCall implements Runnable {
  public final int mode;
  public final Object first;
  public final Object second;
  public final Object third;

  public DeferredCall(IxviVelApi api, AtomicBoolean cancelled, Action onComplete) {
    this(0, api, cancelled, onComplete);
  }

  public DeferredCall(CameraSession session, RenderModel model, CameraCallbacks onSet) {
    this(1, session, model, onSet);
  }

  public DeferredCall(IxviVelApi api, ValueCallback callback, WSException error) {
    this(2, api, callback, error);
  }

  private DeferredCall(int mode, Object first, Object second, Object third) {
    this.mode = mode;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        // The flag is read when the task runs, so a cancel set after posting still stops both the
        // ready mark and the callback.
        if (!((AtomicBoolean) second).get()) {
          ((IxviVelApi) first).isSessionReady = true;
          ((Action) third).call();
        }
        break;
      case 1: {
        CameraSession session = (CameraSession) first;
        try {
          session.nativeSession.setRenderModel((RenderModel) second);
          ((Action) third).call();
        } catch (WSException ex) {
          // With no error callback set, the failure goes nowhere.
          if (session.errorCallback != null) {
            session.errorCallback.accept(ex);
          }
        }
        break;
      }
      // Only the third constructor reaches this branch, with mode 2: the error is handed to the
      // callback as its value.
      default:
        ((ValueCallback) second).accept(third);
        break;
    }
  }
}
