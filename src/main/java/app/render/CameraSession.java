/*
 * Owns the native Session together with its offscreen EGL context, input texture, SurfaceTexture
 * and Surface, all driven on the given handler's thread. start posts a ModelTask that builds these
 * pieces. Camera frames then reach FrameListener, which pushes them into the native session. The
 * native side reports each finished frame through onFrameCompleted, which passes visibility to the
 * render thread's ready callback and hands the texture to that thread, blocking until it has been
 * drawn. release undoes the setup and is only meant to run on the handler thread, which
 * releaseSafely ensures.
 */
package app.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES31;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import app.camera.TaskDispatcher;
import by.elmera.sdk.ixvivel.ui.IxviVelApi;
import by.elmera.ixvivel.sdk.Session;
import by.elmera.ixvivel.sdk.IxvivelCoreSDK;
import by.elmera.ixvivel.sdk.utils.WSException;
import callback.Action;
import callback.Supplier;
import callback.ValueCallback;
import egl.EglCore;
import frame.FrameTask;

import java.util.concurrent.CountDownLatch;

public class CameraSession implements IxvivelCoreSDK.FrameCompletionCallback {
  public final Session nativeSession = new Session();
  public final Handler handler;
  public int textureId;
  public SurfaceTexture surfaceTexture;
  public Surface surface;
  /**
   * Set by ModelTask before setup begins, so release also cleans up after a partial start.
   */
  public boolean started;
  public EglCore eglCore;
  public ValueCallback<WSException> errorCallback;
  /**
   * Volatile because onFrameCompleted reads it without locking while other tasks set or clear it.
   */
  public volatile TaskDispatcher frameListener;
  public boolean cameraEnabled;

  public CameraSession(Handler handler) {
    this.handler = handler;
  }

  public void setCameraEnabled(boolean enabled) {
    cameraEnabled = enabled;
  }

  public final void release() {
    // Nothing was built unless start ran, so release is a no-op, and calling it twice is harmless.
    if (!started) {
      return;
    }
    errorCallback = null;
    frameListener = null;
    if (surface != null) {
      surface.release();
      surface = null;
    }
    if (surfaceTexture != null) {
      // The listener is removed before the texture is detached so no frame callback runs against a
      // released texture.
      surfaceTexture.setOnFrameAvailableListener(null);
      surfaceTexture.detachFromGLContext();
      surfaceTexture.release();
      surfaceTexture = null;
    }
    // The native session and the library callback are torn down only when the handle is valid.
    if (nativeSession.handle.valid()) {
      IxvivelCoreSDK.sessionDestroy(nativeSession.handle);
      IxvivelCoreSDK.releaseLoadLibraryCallback();
    }
    // Deleted on this thread because the texture belongs to the EGL context made current here, and
    // that context is released right after.
    GLES31.glDeleteTextures(1, new int[]{textureId}, 0);
    if (eglCore != null) {
      eglCore.release();
      eglCore = null;
    }
    started = false;
  }

  public void releaseSafely() {
    // Runs at once on the handler thread; from any other thread it posts a mode 1 CleanupTask
    // there instead.
    if (Looper.myLooper() == this.handler.getLooper()) {
      release();
    } else {
      this.handler.post(new CleanupTask(this, 1));
    }
  }

  public final void start(Context context, Supplier<Boolean> permissionCheck, Action onReady, ValueCallback<Throwable> failCallback) {
    this.handler.post(new ModelTask(this, onReady, permissionCheck, context, failCallback));
  }

  public void configureBuffer(boolean portrait) {
    // Portrait swaps the axes: a FRAME_SIZE of 640×480 gives a 480×640 buffer, and landscape gives
    // 640×480.
    Size size = IxviVelApi.FRAME_SIZE;
    int width = size.getWidth();
    int height = size.getHeight();
    if (portrait) {
      surfaceTexture.setDefaultBufferSize(height, width);
    } else {
      surfaceTexture.setDefaultBufferSize(width, height);
    }
  }

  @Override
  public void onFrameCompleted(int textureId, boolean visible) {
    // Read into a local once so that clearing the field on another thread can't null it partway
    // through.
    final TaskDispatcher frameListener = this.frameListener;
    if (frameListener == null) {
      return;
    }
    final RenderThread renderThread = frameListener.target;
    renderThread.readyCallback.accept(visible);
    // The latch makes the native caller wait until FrameTask on the render thread has used the
    // texture.
    final CountDownLatch latch = new CountDownLatch(1);
    // post returns false once the render thread's looper has quit, and then nothing would ever
    // count down, so the method returns without waiting.
    if (!renderThread.handler.post(new FrameTask(renderThread, latch, textureId))) {
      return;
    }
    try {
      latch.await();
    } catch (InterruptedException ignored) {
    }
  }
}
