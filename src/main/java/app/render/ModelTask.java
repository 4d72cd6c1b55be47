/*
 * Runs one of three setup jobs on a handler thread, with the constructor choosing the mode. Mode 0
 * starts a camera session: it makes an offscreen EGL context the size of FRAME_SIZE, creates the
 * input texture, and, if the permission check passes, wraps it in a SurfaceTexture and Surface
 * wired to FrameListener before calling onReady. Mode 1 creates a RenderModel from a file, and
 * mode 2 downloads one into the model storage. Both pass the result to renderModelCallback or an
 * exception to failCallback. first, second and third hold different types per mode.
 */
package app.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES31;
import android.util.Size;
import android.view.Surface;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;
import by.elmera.ixvivel.sdk.IxvivelCoreSDK;
import by.elmera.ixvivel.sdk.IxvivelCoreSDKHandle;
import by.elmera.ixvivel.sdk.utils.WSException;
import callback.Action;
import callback.Supplier;
import callback.ValueCallback;
import egl.EglCore;
import model.ModelStorage;
import model.RenderModel;

public final class ModelTask implements Runnable {
  public final int mode;
  public final Object target;
  /**
   * Mode 0 stores onReady, the permission check and the context here. Mode 1 stores the file path,
   * model id and model callback, and mode 2 the model id, progress callback and model callback.
   */
  public final Object first;
  public final Object second;
  public final Object third;
  public final ValueCallback failCallback;

  public ModelTask(CameraSession target, Action onReady, Supplier permissionCheck, Context context, ValueCallback failCallback) {
    this.mode = 0;
    this.target = target;
    this.first = onReady;
    this.second = permissionCheck;
    this.third = context;
    this.failCallback = failCallback;
  }

  public ModelTask(ModelStorage target, ValueCallback failCallback, String filepath, String modelId, ValueCallback renderModelCallback) {
    this.mode = 1;
    this.target = target;
    this.failCallback = failCallback;
    this.first = filepath;
    this.second = modelId;
    this.third = renderModelCallback;
  }

  public ModelTask(ModelStorage target, ValueCallback failCallback, String modelId, IxvivelCoreSDK.ProgressCallback progressCallback, ValueCallback renderModelCallback) {
    this.mode = 2;
    this.target = target;
    this.failCallback = failCallback;
    this.first = modelId;
    this.second = progressCallback;
    this.third = renderModelCallback;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        CameraSession session = (CameraSession) target;
        Action onReady = (Action) first;
        Supplier permissionCheck = (Supplier) second;
        Context context = (Context) third;
        ValueCallback failCallback = this.failCallback;
        // A second start on a running session only calls onReady again and builds nothing.
        if (session.started) {
          onReady.call();
        } else {
          // Set before setup so a release after a partial or failed setup still cleans up.
          session.started = true;
          try {
            EglCore eglCore = new EglCore(4);
            session.eglCore = eglCore;
            Size size = IxviVelApi.FRAME_SIZE;
            int width = size.getWidth();
            int height = size.getHeight();
            // No shared context is used here. RendererController later shares this context with
            // its render thread.
            EGLContext sharedContext = EGL14.EGL_NO_CONTEXT;
            eglCore.initDisplay();
            eglCore.chooseConfig();
            eglCore.createOffscreenSurface(width, height);
            eglCore.createContext(sharedContext);
            eglCore.makeCurrent();
            int[] textureIds = new int[1];
            GLES31.glGenTextures(1, textureIds, 0);
            session.textureId = textureIds[0];
            // If the check fails, the session is released, and neither onReady nor failCallback is
            // called.
            if (!(Boolean) permissionCheck.get()) {
              session.releaseSafely();
            } else {
              session.surfaceTexture = new SurfaceTexture(session.textureId);
              // Portrait buffer size, so width and height are swapped.
              session.configureBuffer(true);
              session.surface = new Surface(session.surfaceTexture);
              // The listener is posted to the session handler, the same thread whose EGL context
              // owns the texture.
              session.surfaceTexture.setOnFrameAvailableListener(new FrameListener(session, context), session.handler);
              onReady.call();
            }
          } catch (WSException ex) {
            // started stays true, so a later release can free what was built before the exception.
            failCallback.accept(ex);
          }
        }
        break;
      }
      case 1: {
        ModelStorage store = (ModelStorage) target;
        ValueCallback failCallback = this.failCallback;
        String filepath = (String) this.first;
        String modelId = (String) this.second;
        ValueCallback renderModelCallback = (ValueCallback) this.third;
        Exception exception;
        // An invalid storage is reported as an IllegalStateException, not a WSException.
        if (store.storage.valid()) {
          IxvivelCoreSDKHandle handle = new IxvivelCoreSDKHandle();
          IxvivelCoreSDK.RESULT result = IxvivelCoreSDK.renderModelCreateFromFile(filepath, handle);
          if (result == IxvivelCoreSDK.RESULT.SUCCESS) {
            renderModelCallback.accept(new RenderModel(handle, modelId));
            // break skips the shared failure call below, so exactly one of the two callbacks runs.
            break;
          }
          exception = new WSException("Failed to create render model from path. Result: " + result);
        } else {
          exception = new IllegalStateException("Render model storage is invalid");
        }
        failCallback.accept(exception);
        break;
      }
      case 2: {
        ModelStorage store = (ModelStorage) target;
        ValueCallback failCallback = this.failCallback;
        String modelId = (String) this.first;
        IxvivelCoreSDK.ProgressCallback progressCallback = (IxvivelCoreSDK.ProgressCallback) this.second;
        ValueCallback renderModelCallback = (ValueCallback) this.third;
        if (!store.storage.valid()) {
          failCallback.accept(new IllegalStateException("Render model storage is invalid"));
        } else {
          IxvivelCoreSDKHandle handle = new IxvivelCoreSDKHandle();
          // The progress callback goes straight to the native download, so which thread it reports
          // on depends on the SDK.
          IxvivelCoreSDK.RESULT result = IxvivelCoreSDK.renderModelCreate(handle, modelId, store.storage, progressCallback);
          if (result == IxvivelCoreSDK.RESULT.SUCCESS) {
            renderModelCallback.accept(new RenderModel(handle, modelId));
          } else {
            failCallback.accept(new WSException("Failed to download render model. Result: " + result));
          }
        }
        break;
      }
    }
  }
}
