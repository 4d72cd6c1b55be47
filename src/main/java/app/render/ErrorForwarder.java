/*
 * Forwards an error to the wrapped callback after posting a mode 0 RenderTask, which releases the
 * camera session and hides the renderer. Both mode values do the same thing, and the callback runs
 * at once on the calling thread.
 */
package app.render;

import callback.ValueCallback;

public final class ErrorForwarder implements ValueCallback<Throwable> {
  public final int mode;
  public final RendererController owner;
  public final ValueCallback callback;

  public ErrorForwarder(RendererController owner, ValueCallback callback, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public final void accept(Throwable error) {
    switch (mode) {
      case 0:
        owner.handler.post(new RenderTask(owner, 0));
        callback.accept(error);
        break;
      default: {
        owner.handler.post(new RenderTask(owner, 0));
        callback.accept(error);
        break;
      }
    }
  }
}
