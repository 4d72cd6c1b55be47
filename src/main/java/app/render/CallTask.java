/*
 * Wraps an action so that calling it first posts a mode 1 RenderTask to the controller's handler,
 * which marks the renderer visible there, and then runs the wrapped action at once on the calling
 * thread.
 */
package app.render;

import callback.Action;

public final class CallTask implements Action {
  public final int mode;
  public final RendererController owner;
  public final Action action;

  public CallTask(RendererController owner, Action action, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.action = action;
  }

  @Override
  public final void call() {
    switch (mode) {
      case 0:
        owner.handler.post(new RenderTask(owner, 1));
        action.call();
        break;
      default: {
        owner.handler.post(new RenderTask(owner, 1));
        action.call();
        break;
      }
    }
  }
}
