package app.camera;

import android.content.Context;

import by.elmera.ixvivel.sdk.IxvivelCoreSDK;

import nativeload.LibraryLoader;

/**
 * The native library loader callback that the SDK calls before it creates a session.
 */
public final class LibraryLoadCallback implements IxvivelCoreSDK.LoadLibraryCallback {
    public final int kind;
    public final Context target;

    @Override
    public boolean call(String libraryName) {
        return LibraryLoader.load(this.target, libraryName);
    }

    /**
     * Kind 7 is only read by call, which loads native libraries through this context.
     */
    public LibraryLoadCallback(Context context) {
        this.kind = 7;
        this.target = context;
    }
}
