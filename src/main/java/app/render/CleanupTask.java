/*
 * Runs one of three cleanup steps on the camera session's handler thread. Mode 0 resets the native
 * render model and reports a WSException to the session's error callback. Mode 1 fully releases
 * the session. Any other mode only detaches the error callback and frame listener and keeps the
 * session alive.
 */
package app.render;

import by.elmera.ixvivel.sdk.utils.WSException;

public final class CleanupTask implements Runnable {
  public final int mode;
  public final CameraSession owner;

  public CleanupTask(CameraSession owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        try {
          owner.nativeSession.resetRenderModel();
        } catch (WSException ex) {
          owner.errorCallback.accept(ex);
        }
        break;
      case 1: {
        owner.release();
        break;
      }
      default: {
        owner.errorCallback = null;
        owner.frameListener = null;
        break;
      }
    }
  }
}
