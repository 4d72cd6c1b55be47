// Stands in for the device's SurfaceView surface (Robolectric's holder has none): as on a phone, the holder's
// surface is valid once the view has a size, its callbacks hear surfaceCreated and surfaceChanged then, and
// surfaceDestroyed when the view is detached. The surface is a real Surface, sized by the view: an ImageReader's, which
// is valid in both of Robolectric's graphics modes (a SurfaceTexture's is not in native graphics).
package gl;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class WindowSurfaceShadow extends ShadowSurfaceView {
  private static final Map<Surface, View> windows = Collections.synchronizedMap(new WeakHashMap<>());

  /** Invalid until the view has a size, as a phone's holder surface is before it is created. */
  private volatile Surface surface = released(new Surface());

  /** The buffers behind the surface, kept while the surface is in use. */
  private ImageReader reader;

  private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
    @Override
    public Surface getSurface() {
      return surface;
    }

    @Override
    public Rect getSurfaceFrame() {
      return new Rect(0, 0, realView.getWidth(), realView.getHeight());
    }
  };

  private final Window window = new Window();

  @Implementation
  @Override
  protected FakeSurfaceHolder getHolder() {
    return holder;
  }

  @Implementation
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    realView.addOnLayoutChangeListener(window);
    realView.addOnAttachStateChangeListener(window);
  }

  /** The size of the view a surface belongs to, or null for a surface that is no view's. */
  static Rect frameOf(Object surface) {
    View view = windows.get(surface);
    return view == null ? null : new Rect(0, 0, view.getWidth(), view.getHeight());
  }

  private static Surface released(Surface surface) {
    surface.release();
    return surface;
  }

  private void each(Consumer<SurfaceHolder.Callback> call) {
    new ArrayList<>(holder.getCallbacks()).forEach(call);
  }

  /** Creates the surface once the view is laid out with a size, and destroys it when the view is detached. */
  private class Window implements View.OnLayoutChangeListener, View.OnAttachStateChangeListener {
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
      int width = right - left;
      int height = bottom - top;
      if (width == 0 || height == 0) {
        return;
      }
      boolean created = !surface.isValid();
      if (created) {
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        surface = reader.getSurface();
        windows.put(surface, realView);
        each(callback -> callback.surfaceCreated(holder));
      }
      if (created || width != oldRight - oldLeft || height != oldBottom - oldTop) {
        each(callback -> callback.surfaceChanged(holder, holder.getRequestedFormat(), width, height));
      }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
      view.removeOnLayoutChangeListener(this);
      view.removeOnAttachStateChangeListener(this);
      if (surface.isValid()) {
        each(callback -> callback.surfaceDestroyed(holder));
        surface.release();
      }
    }
  }
}
