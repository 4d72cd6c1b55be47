// Stands in for the device's SurfaceView surface (Robolectric's holder has none): a real Surface, sized by the view.
package gl;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class WindowSurfaceShadow extends ShadowSurfaceView {
  private static final Map<Surface, View> windows = Collections.synchronizedMap(new WeakHashMap<>());

  private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
    private Surface surface;

    @Override
    public synchronized Surface getSurface() {
      if (surface == null) {
        surface = new Surface(new SurfaceTexture(0));
        windows.put(surface, realView);
      }
      return surface;
    }

    @Override
    public Rect getSurfaceFrame() {
      return new Rect(0, 0, realView.getWidth(), realView.getHeight());
    }
  };

  @Implementation
  @Override
  protected FakeSurfaceHolder getHolder() {
    return holder;
  }

  /** The size of the view a surface belongs to, or null for a surface that is no view's. */
  static Rect frameOf(Object surface) {
    View view = windows.get(surface);
    return view == null ? null : new Rect(0, 0, view.getWidth(), view.getHeight());
  }
}
