/*
 * Updates the renderer controller on the main thread. Mode 0 releases the camera session and, if
 * the renderer was visible, clears the flag, updates the renderer and stops the controller. Any
 * other mode marks the renderer visible and updates it.
 */
package app.render;

import util.MainThreadCheck;

public final class RenderTask implements Runnable {
  public final int mode;
  public final RendererController owner;

  public RenderTask(RendererController owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        MainThreadCheck.assertMainThread();
        // releaseSafely posts the release to the session thread when it is not already running
        // there.
        owner.session.releaseSafely();
        // The visibility guard makes repeated mode 0 tasks run stop only once.
        if (owner.visibleFlag) {
          owner.visibleFlag = false;
          owner.updateRenderer();
          owner.stop();
        }
        break;
      default: {
        owner.visibleFlag = true;
        owner.updateRenderer();
        break;
      }
    }
  }
}
