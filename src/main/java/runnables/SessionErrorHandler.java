package runnables;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;
import callback.ValueCallback;
import ixvivel.tasks.DispatchTask;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands a session error to the main thread, where the session is torn down and the error reported.
 */
public final class SessionErrorHandler implements ValueCallback<Throwable> {
  public final IxviVelApi api;
  public final AtomicBoolean cancelled;
  public final ValueCallback<Throwable> onError;

  public SessionErrorHandler(IxviVelApi api, AtomicBoolean cancelled, ValueCallback onError) {
    this.api = api;
    this.cancelled = cancelled;
    this.onError = onError;
  }

  @Override
  public void accept(Throwable error) {
    api.mainHandler.post(new DispatchTask(api, cancelled, error, onError));
  }
}
