// Stands in for a VideoView's window surface where WindowSurfaceShadow shadows SurfaceView (a VideoView is one). It keeps
// Robolectric's plain holder, which reports no surface: the host can't play the onboarding video (a phone does), so the
// VideoView never opens it and shows no "can't play" dialog.
package gl;

import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class VideoSurfaceShadow extends WindowSurfaceShadow {
  @Implementation
  @Override
  protected FakeSurfaceHolder getHolder() {
    return getFakeSurfaceHolder();
  }
}
