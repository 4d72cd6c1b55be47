/*
 * Shared callback constants; SESSION_PROGRESS logs session creation progress under the Show tag.
 */
package jobs;

import android.util.Log;

import callback.ValueCallback;

public final class Callbacks {
  private Callbacks() {
  }

  public static final ValueCallback<Float> SESSION_PROGRESS = progress -> Log.d("Show", "Sdk CREATE (progress " + progress + ")");
}
