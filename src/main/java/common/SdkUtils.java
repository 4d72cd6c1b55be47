/*
 * Static helpers around the SDK: one checks that a native library file ships with the app, and one
 * logs events under the Show tag.
 */
package common;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

import nativeload.LibraryLoader;

public final class SdkUtils {
  private SdkUtils() {
  }

  public static boolean hasNativeLibrary(Context context, String name) {
    return LibraryLoader.isAvailable(context, name);
  }

  /**
   * Name and parameters, as key-value pairs after the name.
   */
  public static void logEvent(String name, String... params) {
    Log.d("Show", name + " " + Arrays.toString(params));
  }
}
