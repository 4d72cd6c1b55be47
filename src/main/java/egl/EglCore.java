/*
 * Builds an EGL context step by step: initDisplay, then chooseConfig, then a window or offscreen
 * surface and createContext, then makeCurrent before drawing. Each step stores its handle in a
 * public field that later steps read, so the order matters, and a failed step throws
 * WSGLException. release() tears down whatever display exists and resets every handle to its EGL
 * empty value.
 */
package egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import by.elmera.ixvivel.sdk.utils.WSGLException;

/**
 * One EGL display, config, context and surface, set up step by step by its callers.
 */
public class EglCore {
  public final int glVersion;
  public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
  public EGLConfig config;
  public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
  public EGLSurface surface = EGL14.EGL_NO_SURFACE;

  public EglCore(int glVersion) {
    this.glVersion = glVersion;
  }

  public void initDisplay() throws WSGLException {
    display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    int[] version = new int[2];
    // eglInitialize writes the major and minor version into version[0] and version[1]; nothing
    // reads them afterwards.
    if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
      throw new WSGLException("unable to initialize EGL14 display");
    }
  }

  public void chooseConfig() throws WSGLException {
    // Asks for 8 bits per RGBA channel, ES3 rendering when glVersion is 3 or more and ES2
    // otherwise, and a config usable for both window and pbuffer surfaces.
    int[] attributes = {
        EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
        EGL14.EGL_RENDERABLE_TYPE, glVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE
    };
    EGLConfig[] configs = new EGLConfig[1];
    int[] count = new int[1];
    // Only one config is requested, and a count of zero means no match even when the call itself
    // succeeds.
    if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
      throw new WSGLException("unable to find an RGBA8888 EGL config");
    }
    config = configs[0];
  }

  public void createWindowSurface(Surface window) throws WSGLException {
    surface = EGL14.eglCreateWindowSurface(display, config, window, new int[]{EGL14.EGL_NONE}, 0);
    check(surface, "eglCreateWindowSurface");
  }

  public void createOffscreenSurface(int width, int height) throws WSGLException {
    surface = EGL14.eglCreatePbufferSurface(display, config, new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
    check(surface, "eglCreatePbufferSurface");
  }

  public void createContext(EGLContext sharedContext) throws WSGLException {
    // The client version is capped at 3, so a glVersion of 4 still asks for an ES3 context.
    int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, Math.min(glVersion, 3), EGL14.EGL_NONE};
    eglContext = EGL14.eglCreateContext(display, config, sharedContext, attributes, 0);
    check(eglContext, "eglCreateContext");
  }

  public void makeCurrent() throws WSGLException {
    if (!EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
      throw new WSGLException("eglMakeCurrent failed");
    }
  }

  public void swapBuffers() {
    EGL14.eglSwapBuffers(display, surface);
  }

  public int getWidth() {
    return query(EGL14.EGL_WIDTH);
  }

  public int getHeight() {
    return query(EGL14.EGL_HEIGHT);
  }

  public void release() {
    if (display != EGL14.EGL_NO_DISPLAY) {
      // Unbinds the context from this thread before the surface and context are destroyed.
      EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
      EGL14.eglDestroySurface(display, surface);
      EGL14.eglDestroyContext(display, eglContext);
      EGL14.eglReleaseThread();
      EGL14.eglTerminate(display);
    }
    // Fields are reset whether or not a display existed, so a second release finds no display and
    // only resets them again.
    display = EGL14.EGL_NO_DISPLAY;
    eglContext = EGL14.EGL_NO_CONTEXT;
    surface = EGL14.EGL_NO_SURFACE;
  }

  private int query(int what) {
    int[] value = new int[1];
    // value starts at 0, so the size reads as 0 if EGL does not write it.
    EGL14.eglQuerySurface(display, surface, what, value, 0);
    return value[0];
  }

  private static void check(Object object, String call) throws WSGLException {
    if (object == null || object == EGL14.EGL_NO_SURFACE || object == EGL14.EGL_NO_CONTEXT) {
      // The hex code comes from the last failed EGL call on this thread.
      throw new WSGLException(call + " failed: " + Integer.toHexString(EGL14.eglGetError()));
    }
  }
}
