/*
 * Runs on the render thread to set up or tear down its GL state. Mode 0 builds it and mode 1
 * removes it. Setup creates an EGL window surface on the view's Surface, in a context shared with
 * the camera session's context so the camera texture can be sampled. It then allocates one
 * framebuffer plus a target framebuffer backed by an RGBA8 texture the size of the surface. Every
 * path counts the latch down, so a caller blocked in updateRenderer or shutdown always resumes.
 */
package app.render;

import android.opengl.EGLContext;
import android.opengl.GLES31;
import android.view.Surface;

import by.elmera.ixvivel.sdk.utils.WSException;
import egl.EglCore;

import java.util.concurrent.CountDownLatch;

public final class GlTask implements Runnable {
  public final int mode;
  public final RenderThread renderer;
  public final CountDownLatch latch;

  public GlTask(RenderThread renderer, CountDownLatch latch, int mode) {
    this.mode = mode;
    this.renderer = renderer;
    this.latch = latch;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        setUp();
        return;
      default:
        tearDown();
        return;
    }
  }

  private void setUp() {
    try {
      // Stored on the renderer before setup finishes so tearDown can release a partly built core.
      EglCore eglCore = new EglCore(4);
      renderer.eglCore = eglCore;
      Surface surface = renderer.surface;
      EGLContext sharedContext = renderer.eglContext;
      eglCore.initDisplay();
      eglCore.chooseConfig();
      eglCore.createWindowSurface(surface);
      eglCore.createContext(sharedContext);
      eglCore.makeCurrent();
      // The viewport covers the whole window surface, as measured after the context is current.
      renderer.viewport.set(0, 0, eglCore.getWidth(), eglCore.getHeight());
      renderer.framebufferIds = new int[1];
      renderer.targetFramebufferIds = new int[1];
      renderer.textureIds = new int[1];
      GLES31.glGenFramebuffers(1, renderer.framebufferIds, 0);
      GLES31.glGenFramebuffers(1, renderer.targetFramebufferIds, 0);
      GLES31.glGenTextures(1, renderer.textureIds, 0);
      GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, renderer.textureIds[0]);
      // Immutable storage with a single mip level, matching the window size. A 1080×2340 surface
      // gives a 1080×2340 texture.
      GLES31.glTexStorage2D(GLES31.GL_TEXTURE_2D, 1, GLES31.GL_RGBA8, renderer.eglCore.getWidth(), renderer.eglCore.getHeight());
      GLES31.glBindFramebuffer(GLES31.GL_DRAW_FRAMEBUFFER, renderer.targetFramebufferIds[0]);
      GLES31.glFramebufferTexture2D(GLES31.GL_DRAW_FRAMEBUFFER, GLES31.GL_COLOR_ATTACHMENT0, GLES31.GL_TEXTURE_2D, renderer.textureIds[0], 0);
      // Unbinds so later drawing goes to the window surface by default.
      GLES31.glBindFramebuffer(GLES31.GL_DRAW_FRAMEBUFFER, 0);
    } catch (WSException ex) {
      // The latch is released before shutdown, and because shutdown then runs on the render thread
      // it does not wait on the latch, so this cannot deadlock.
      releaseLatch();
      renderer.errorCallback.accept(ex);
      renderer.shutdown();
      return;
    }
    releaseLatch();
  }

  private void tearDown() {
    int[] framebufferIds = renderer.framebufferIds;
    // The ids are null if setup failed before allocating them, and then only the EGL core is
    // released.
    if (framebufferIds != null) {
      GLES31.glDeleteFramebuffers(1, framebufferIds, 0);
      GLES31.glDeleteFramebuffers(1, renderer.targetFramebufferIds, 0);
      GLES31.glDeleteTextures(1, renderer.textureIds, 0);
    }
    EglCore eglCore = renderer.eglCore;
    if (eglCore != null) {
      eglCore.release();
      renderer.eglCore = null;
    }
    // Cleared so no error is reported after teardown.
    renderer.errorCallback = null;
    releaseLatch();
  }

  private void releaseLatch() {
    latch.countDown();
  }
}
