/*
 * Debounces visibility reports from the render thread and posts each change to the main thread
 * through a DispatchRunnable.
 */
package app.render;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import app.camera.DispatchRunnable;
import callback.ValueCallback;

public class DelayedVisibility implements ValueCallback<Boolean> {
  public static final long HIDE_DELAY_MS = TimeUnit.SECONDS.toMillis(5);

  public final Handler handler = new Handler(Looper.getMainLooper());
  public Runnable pendingTask;
  public ValueCallback callback;
  public boolean immediate;
  public boolean visible;
  public boolean enabled;

  @Override
  public void accept(Boolean visible) {
    // An immediate report skips the duplicate check, so an unchanged value is still delivered.
    if (!immediate) {
      if (visible == this.visible) {
        return;
      }
    }
    if (!enabled) {
      return;
    }
    this.visible = visible;
    // Cancelling the earlier task means only the latest value is delivered. If the value is true
    // and then false within 500 ms, only false runs, 5 s later.
    handler.removeCallbacks(pendingTask);
    pendingTask = new DispatchRunnable(this, visible);
    // Showing is reported quickly, hiding only after a longer delay.
    if (!immediate) {
      handler.postDelayed(pendingTask, visible ? 500 : HIDE_DELAY_MS);
    } else {
      handler.post(pendingTask);
    }
    // immediate lasts for one report only.
    immediate = false;
  }
}
