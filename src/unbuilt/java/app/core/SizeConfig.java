/*
 * Abstract source of the image, preview and video sizes, each as an android Size.
 */
package app.core;

import android.util.Size;

public abstract class SizeConfig {
    public abstract Size getImageSize();
    public abstract Size getPreviewSize();
    public abstract Size getVideoSize();
}
