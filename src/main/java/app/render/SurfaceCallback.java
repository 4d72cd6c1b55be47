/*
 * Tracks whether the view's surface exists. It sets the controller's foreground flag, tells the
 * SDK the app moved to the foreground or background, and asks the controller to start or stop
 * rendering. The guards stop duplicate events from notifying the SDK twice.
 */
package app.render;

import android.view.SurfaceHolder;

import by.elmera.ixvivel.sdk.IxvivelCoreSDK;

public class SurfaceCallback implements SurfaceHolder.Callback {
  public final RendererController owner;

  public SurfaceCallback(RendererController owner) {
    this.owner = owner;
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    RendererController owner = this.owner;
    if (!owner.foreground) {
      owner.foreground = true;
      IxvivelCoreSDK.appGoesForeground();
      owner.updateRenderer();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    RendererController owner = this.owner;
    if (owner.foreground) {
      owner.foreground = false;
      IxvivelCoreSDK.appGoesBackground();
      owner.updateRenderer();
    }
  }
}
