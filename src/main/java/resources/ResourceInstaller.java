/*
 * Ensures the data directory exists, creating it with any missing parents, then loads two native
 * libraries in a fixed order through LibraryLoader. Any failure throws WSException.
 */
package resources;

import android.content.Context;

import by.elmera.ixvivel.sdk.utils.WSException;

import java.io.File;

import nativeload.LibraryLoader;

/**
 * Prepares the SDK's data dir and loads its native libraries.
 */
public final class ResourceInstaller {
  private ResourceInstaller() {
  }

  public static void install(Context context, File dataDir) throws WSException {
    if (!dataDir.isDirectory() && !dataDir.mkdirs()) {
      throw new WSException("Cannot create " + dataDir);
    }
    // The loop throws at the first library that fails to load, so no later library is attempted.
    for (String name : new String[]{"c++_shared", "ixvivel-sdk-jni"}) {
      if (!LibraryLoader.load(context, name)) {
        throw new WSException("Cannot load native library " + name);
      }
    }
  }
}
