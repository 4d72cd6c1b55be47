/*
 * Holds a dedicated render thread and the GL objects that GlTask builds and removes on it. handler
 * stays null until RendererController starts the thread. The GL object fields are filled only on
 * that thread. shutdown marks the thread released, posts a teardown task, quits the looper once
 * pending work is done, and waits for teardown unless it is called from the render thread itself.
 */
package app.render;

import android.graphics.Rect;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import by.elmera.ixvivel.sdk.utils.WSException;
import callback.ValueCallback;
import egl.EglCore;

import java.util.concurrent.CountDownLatch;

public class RenderThread {
  public final Surface surface;
  /**
   * Given each frame's visibility by CameraSession.onFrameCompleted.
   */
  public final ValueCallback<Boolean> readyCallback;
  public final HandlerThread thread = new HandlerThread("wb-render-thread");
  public final EGLContext eglContext;
  /**
   * Volatile so the flag set here is visible to other threads without locking.
   */
  public volatile boolean released;
  public Handler handler;
  public EglCore eglCore;
  public int[] framebufferIds;
  public int[] targetFramebufferIds;
  public int[] textureIds;
  public final Rect viewport = new Rect();
  public ValueCallback<WSException> errorCallback;

  public RenderThread(Surface surface, EGLContext context, ValueCallback<WSException> errorCallback, ValueCallback<Boolean> readyCallback) {
    this.surface = surface;
    this.eglContext = context;
    this.errorCallback = errorCallback;
    this.readyCallback = readyCallback;
  }

  public void shutdown() {
    released = true;
    CountDownLatch latch = new CountDownLatch(1);
    // If the looper has already quit, the post fails, and since nothing could count down the
    // latch, the method returns without waiting.
    if (!handler.post(new GlTask(this, latch, 1))) {
      return;
    }
    // quitSafely still runs the teardown already queued before the loop ends.
    thread.quitSafely();
    // Waiting on the render thread itself would deadlock.
    if (Looper.myLooper() != thread.getLooper()) {
      try {
        latch.await();
      } catch (InterruptedException e) {}
    }
  }
}
