// Stands in for the device's VideoView surface under the window surface stand-in (Robolectric's VideoView shadow is no WindowSurfaceShadow).
package gl;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class VideoWindowShadow extends WindowSurfaceShadow {
}
