/*
 * isAvailable only checks that the mapped file, such as libfoo.so for foo, exists in the app's
 * native library directory. load asks the system to load the library and turns a link failure into
 * false.
 */
package nativeload;

import android.content.Context;

import java.io.File;

/**
 * Finds and loads the app's native libraries.
 */
public final class LibraryLoader {
  private LibraryLoader() {
  }

  public static boolean isAvailable(Context context, String name) {
    String dir = context.getApplicationInfo().nativeLibraryDir;
    return dir != null && new File(dir, System.mapLibraryName(name)).isFile();
  }

  public static boolean load(Context context, String name) {
    try {
      System.loadLibrary(name);
      return true;
    } catch (UnsatisfiedLinkError e) {
      return false;
    }
  }
}
