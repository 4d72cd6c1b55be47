/*
 * Decides on the main thread whether a render thread should exist. surfaceReady, foreground,
 * visibleFlag and active must all be true. updateRenderer compares these flags with the current
 * state and starts or shuts down a RenderThread to match. Starting the thread needs the camera
 * session's EGL context, so the session must have been started first. The thread waits for GL
 * setup, then posts a RenderStarter to the session handler. Shutting down first posts a detach of
 * the session's callbacks and then stops the thread.
 */
package app.render;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.camera.RenderStarter;
import app.camera.TaskDispatcher;
import by.elmera.ixvivel.sdk.IxvivelCoreSDK;
import by.elmera.ixvivel.sdk.utils.WSException;
import callback.ValueCallback;
import util.MainThreadCheck;

import java.util.concurrent.CountDownLatch;

public class RendererController {
  public final CameraSession session;
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final DelayedVisibility visibilityDebouncer = new DelayedVisibility();
  public SurfaceHolder.Callback surfaceCallback;
  public SurfaceView surfaceView;
  public boolean surfaceReady;
  public boolean visibleFlag;
  public boolean foreground;
  public boolean active;
  public RenderThread renderer;
  public ValueCallback errorCallback;
  /**
   * Defaults to an empty string rather than null.
   */
  public String modelId = "";

  public RendererController(Handler handler) {
    this.session = new CameraSession(handler);
  }

  /**
   * A no-op unless active. It disables and clears the debouncer so no delayed visibility report is
   * delivered after stopping.
   */
  public void stop() {
    MainThreadCheck.assertMainThread();
    if (!this.active) {
      return;
    }
    DelayedVisibility debouncer = this.visibilityDebouncer;
    debouncer.enabled = false;
    debouncer.handler.removeCallbacks(debouncer.pendingTask);
    debouncer.pendingTask = null;
    debouncer.callback = null;
    this.active = false;
    // If still in the foreground, the SDK is told the app went to the background before the
    // surface callback is removed.
    if (this.foreground) {
      this.foreground = false;
      IxvivelCoreSDK.appGoesBackground();
      updateRenderer();
    }
    this.surfaceView.getHolder().removeCallback(this.surfaceCallback);
    // active is now false, so this call shuts down any running render thread.
    updateRenderer();
    this.errorCallback = null;
  }

  public final void updateRenderer() {
    MainThreadCheck.assertMainThread();
    if (surfaceReady && foreground && visibleFlag && active) {
      if (renderer == null) {
        Surface surface = surfaceView.getHolder().getSurface();
        // Shares the camera session's context, so the session must already have been started or
        // eglCore is null.
        EGLContext context = session.eglCore.eglContext;
        RenderThread renderThread = new RenderThread(surface, context, errorCallback, visibilityDebouncer);
        renderer = renderThread;
        // The error goes through the new thread's callback before the reference is dropped.
        if (!renderThread.surface.isValid()) {
          // The thread never started, so it is not kept and no frames are delivered to it.
          renderThread.errorCallback.accept(new WSException("starting render thread with non-valid surface"));
          renderer = null;
          return;
        } else {
          renderThread.thread.start();
          renderThread.handler = new Handler(renderThread.thread.getLooper());
          // Block until the render thread has set up its GL state.
          CountDownLatch latch = new CountDownLatch(1);
          if (renderThread.handler.post(new GlTask(renderThread, latch, 0))) {
            try {
              latch.await();
            } catch (InterruptedException e) {}
          }
        }
        // Posted only after GL setup has finished, so frames never reach a thread whose GL state
        // is missing.
        TaskDispatcher dispatcher = new TaskDispatcher(renderer);
        session.handler.post(new RenderStarter(session, dispatcher, errorCallback));
      }
    } else if (renderer != null) {
      // Posted to the session thread first so no frame callback reaches the render thread while it
      // shuts down.
      session.handler.post(new CleanupTask(session, 2));
      renderer.shutdown();
      renderer = null;
    }
  }
}
