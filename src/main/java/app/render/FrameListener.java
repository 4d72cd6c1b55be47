/*
 * Receives each new camera frame on the camera session's handler thread, where ModelTask
 * registered it and where the session's EGL context is current. It latches the frame into the
 * session's texture and pushes it with its transform into the native session. A landscape
 * orientation is reported as an error, and that frame is not consumed. If pushing fails, the
 * session is released.
 */
package app.render;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.Size;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;
import by.elmera.ixvivel.sdk.Session;
import by.elmera.ixvivel.sdk.utils.WSException;

public final class FrameListener implements SurfaceTexture.OnFrameAvailableListener {
  public final CameraSession owner;
  public final Context context;

  public FrameListener(CameraSession owner, Context context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public final void onFrameAvailable(SurfaceTexture texture) {
    CameraSession owner = this.owner;
    Context context = this.context;
    // Frames that arrive after release are ignored.
    if (owner.started) {
      if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        owner.errorCallback.accept(new WSException("landscape orientation is unsupported"));
      } else {
        // Must run on the thread whose EGL context owns the texture, which is why the listener was
        // registered with the session's handler.
        texture.updateTexImage();
        float[] transform = new float[16];
        texture.getTransformMatrix(transform);
        try {
          Session session = owner.nativeSession;
          Size size = IxviVelApi.FRAME_SIZE;
          // The third argument repeats the frame width, given as the row stride.
          session.pushFrame(size.getWidth(), size.getHeight(), size.getWidth(), transform);
        } catch (WSException ex) {
          owner.errorCallback.accept(ex);
          // After a push failure the whole session is released, so later frames are dropped by the
          // started check.
          owner.releaseSafely();
        }
      }
    }
  }
}
