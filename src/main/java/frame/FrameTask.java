/*
 * Copies a frame texture to the window in two blits through the renderer's framebuffers, and
 * always releases the waiting thread through the latch. Nothing is drawn once the renderer is
 * released or has no EGL core; a WSException goes to the renderer's error callback.
 */
package frame;

import android.opengl.GLES31;

import app.render.RenderThread;
import by.elmera.ixvivel.sdk.utils.WSException;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the render thread: shows a completed frame's texture on the window, then counts the
 * latch down.
 */
public final class FrameTask implements Runnable {
  public final RenderThread renderer;
  public final CountDownLatch latch;
  public final int textureId;

  public FrameTask(RenderThread renderer, CountDownLatch latch, int textureId) {
    this.renderer = renderer;
    this.latch = latch;
    this.textureId = textureId;
  }

  @Override
  public void run() {
    try {
      if (!renderer.released && renderer.eglCore != null) {
        renderer.eglCore.makeCurrent();
        int width = renderer.eglCore.getWidth();
        int height = renderer.eglCore.getHeight();
        GLES31.glBindFramebuffer(GLES31.GL_READ_FRAMEBUFFER, renderer.framebufferIds[0]);
        // Attaching the texture to the read framebuffer lets it be blitted; both blits copy the
        // full surface size without scaling.
        GLES31.glFramebufferTexture2D(GLES31.GL_READ_FRAMEBUFFER, GLES31.GL_COLOR_ATTACHMENT0, GLES31.GL_TEXTURE_2D, textureId, 0);
        GLES31.glBindFramebuffer(GLES31.GL_DRAW_FRAMEBUFFER, renderer.targetFramebufferIds[0]);
        GLES31.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height, GLES31.GL_COLOR_BUFFER_BIT, GLES31.GL_NEAREST);
        // The second blit copies the intermediate target framebuffer into framebuffer 0, the
        // window's default one, which swapBuffers then shows.
        GLES31.glBindFramebuffer(GLES31.GL_READ_FRAMEBUFFER, renderer.targetFramebufferIds[0]);
        GLES31.glBindFramebuffer(GLES31.GL_DRAW_FRAMEBUFFER, 0);
        GLES31.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height, GLES31.GL_COLOR_BUFFER_BIT, GLES31.GL_NEAREST);
        renderer.eglCore.swapBuffers();
      }
    } catch (WSException ex) {
      renderer.errorCallback.accept(ex);
    } finally {
      // Counted down in finally, so the waiting thread is released on error or when nothing is
      // drawn.
      latch.countDown();
    }
  }
}
