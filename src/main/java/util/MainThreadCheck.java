/*
 * Throws IllegalStateException on any thread whose Looper is not the main one, including a thread
 * that has no Looper.
 */
package util;

import android.os.Looper;

public final class MainThreadCheck {
  private MainThreadCheck() {
  }

  public static void assertMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Must be called on the main thread");
    }
  }
}
