package app.camera;

import app.render.RenderThread;

/**
 * Carries the render thread that completed frames are handed to.
 */
public final class TaskDispatcher {
  public final RenderThread target;

  public TaskDispatcher(RenderThread target) {
    this.target = target;
  }
}
