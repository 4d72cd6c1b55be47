// Stands in for a VideoView's window surface where WindowSurfaceShadow shadows SurfaceView (a VideoView is one).
package gl;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class VideoSurfaceShadow extends WindowSurfaceShadow {
}
