/*
 * Wires a camera session for rendering: when run, stores the error callback and frame dispatcher
 * on the session, then registers the session itself as the native frame completion callback. A
 * WSException from registration goes to the error callback instead of propagating.
 */
package app.camera;

import app.render.CameraSession;
import by.elmera.ixvivel.sdk.utils.WSException;
import callback.ValueCallback;

/**
 * Runs on the session thread: hands completed frames to the render thread from now on.
 */
public final class RenderStarter implements Runnable {
  public final CameraSession session;
  public final TaskDispatcher dispatcher;
  public final ValueCallback<WSException> errorCallback;

  public RenderStarter(CameraSession session, TaskDispatcher dispatcher, ValueCallback<WSException> errorCallback) {
    this.session = session;
    this.dispatcher = dispatcher;
    this.errorCallback = errorCallback;
  }

  @Override
  public void run() {
    session.errorCallback = errorCallback;
    session.frameListener = dispatcher;
    try {
      session.nativeSession.setFrameCompletionCallback(session);
    } catch (WSException ex) {
      errorCallback.accept(ex);
    }
  }
}
