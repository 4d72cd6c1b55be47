/*
 * Lets a callback that is already queued be skipped later: the shared flag is read at call time,
 * not at construction, and a null action does nothing.
 */
package guards;

import callback.Action;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the action unless the shared flag says cancelled.
 */
public final class GuardedAction implements Action {
  public final AtomicBoolean cancelled;
  public final Action action;

  public GuardedAction(AtomicBoolean cancelled, Action action) {
    this.cancelled = cancelled;
    this.action = action;
  }

  @Override
  public void call() {
    if (!cancelled.get() && action != null) {
      action.call();
    }
  }
}
