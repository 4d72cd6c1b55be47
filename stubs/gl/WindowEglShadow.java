// Stands in for EGL14's surface size queries (Robolectric's EGL14 answers none): a window surface is its view's size.
package gl;

import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

@Implements(EGL14.class)
public class WindowEglShadow extends ShadowEGL14 {
  private static final Map<EGLSurface, Object> windows = Collections.synchronizedMap(new IdentityHashMap<>());

  @Implementation
  protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
    EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
    windows.put(surface, window);
    return surface;
  }

  @Implementation
  protected static boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value, int offset) {
    Rect frame = WindowSurfaceShadow.frameOf(windows.get(surface));
    // Unlike EGL, which also answers other attributes and pbuffer sizes, this stub answers only
    // the width and height of window surfaces it created.
    if (frame == null || (attribute != EGL14.EGL_WIDTH && attribute != EGL14.EGL_HEIGHT)) {
      return false;
    }
    value[offset] = attribute == EGL14.EGL_WIDTH ? frame.width() : frame.height();
    return true;
  }

  @Implementation
  protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
    return windows.remove(surface) != null;
  }
}
