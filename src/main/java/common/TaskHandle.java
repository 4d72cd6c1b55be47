package common;

import callback.Action;

/**
 * A queued job's handle: cancel runs its cancel action once.
 */
public final class TaskHandle {
  public final Action onCancel;
  public boolean cancelled;

  public TaskHandle(Action onCancel) {
    this.onCancel = onCancel;
  }

  public void cancel() {
    if (!cancelled) {
      cancelled = true;
      onCancel.call();
    }
  }
}
