package by.elmera.ixvivel.sdk;

/**
 * A native object's handle. The native library writes the field; zero means no object.
 */
public class IxvivelCoreSDKHandle {
    public long handle;

    public boolean valid() {
        return handle != 0;
    }
}
