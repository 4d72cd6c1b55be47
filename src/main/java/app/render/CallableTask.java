/*
 * Adapts a few fixed arguments to two callback shapes, with the constructor choosing the mode.
 * Modes 0 and 1 are used through get(): it starts a server or a local session on the camera
 * session's native Session and returns TRUE on success, or FALSE after passing the WSException to
 * the callback. Mode 2 is used through accept(): it logs a camera error with the time elapsed
 * since a start mark, then hands the mapped error to the show's error handler. The six Object
 * fields hold different types in each mode, and each method casts them back.
 */
package app.render;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;
import by.elmera.ixvivel.sdk.IxvivelCoreSDK;
import by.elmera.ixvivel.sdk.utils.WSException;
import callback.Supplier;
import callback.ValueCallback;
import show.ErrorMapping;
import show.ShowErrorCallback;
import app.show.ShowSdk;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.time.TimeMark;
import timing.DurationFormat;

public final class CallableTask implements Supplier<Boolean>, ValueCallback {
  public final int mode;
  /**
   * Each slot is cast to the type its mode's constructor stored, so a method run in the wrong mode
   * fails with a ClassCastException.
   */
  public final Object owner;
  public final Object context;
  public final Object name;
  public final Object quality;
  public final Object progress;
  public final Object callback;

  public CallableTask(TimeMark owner, ShowSdk context, IxviVelApi name, SurfaceView quality, Function0 progress, Function1 callback) {
    this.mode = 2;
    this.owner = owner;
    this.context = context;
    this.name = name;
    this.quality = quality;
    this.progress = progress;
    this.callback = callback;
  }

  public CallableTask(CameraSession owner, Context context, String name, final IxvivelCoreSDK.PipelineQuality quality, final IxvivelCoreSDK.ProgressCallback progress, ValueCallback callback) {
    this.mode = 0;
    this.owner = owner;
    this.context = context;
    this.name = name;
    this.quality = quality;
    this.progress = progress;
    this.callback = callback;
  }

  public CallableTask(CameraSession owner, Context context, String name, final IxvivelCoreSDK.PipelineQuality quality, final String logPath, ValueCallback callback) {
    this.mode = 1;
    this.owner = owner;
    this.context = context;
    this.name = name;
    this.quality = quality;
    // In mode 1 the progress slot holds the log path string, not a progress callback.
    this.progress = logPath;
    this.callback = callback;
  }

  @Override
  public Boolean get() {
    switch (mode) {
      case 0: {
        CameraSession session = (CameraSession) owner;
        ValueCallback errorCallback = (ValueCallback) callback;
        Boolean result;
        try {
          session.nativeSession.startServerSession((Context) context, (String) name, (IxvivelCoreSDK.PipelineQuality) quality, (IxvivelCoreSDK.ProgressCallback) progress);
          result = Boolean.TRUE;
        } catch (WSException ex) {
          // The failure goes to the supplied callback, so the caller sees only FALSE and must get
          // the details from that callback.
          errorCallback.accept(ex);
          result = Boolean.FALSE;
        }
        return result;
      }
      // Covers mode 1, which reads the progress slot as the local session's log path.
      default: {
        CameraSession session = (CameraSession) owner;
        ValueCallback errorCallback = (ValueCallback) callback;
        Boolean result;
        try {
          session.nativeSession.startLocalSession((Context) context, (String) name, (IxvivelCoreSDK.PipelineQuality) quality, (String) progress);
          result = Boolean.TRUE;
        } catch (WSException ex) {
          errorCallback.accept(ex);
          result = Boolean.FALSE;
        }
        return result;
      }
    }
  }

  @Override
  public void accept(Object error) {
    TimeMark startTime = (TimeMark) owner;
    ShowSdk show = (ShowSdk) context;
    IxviVelApi api = (IxviVelApi) name;
    SurfaceView surface = (SurfaceView) quality;
    Function0 onReady = (Function0) progress;
    Function1 onFeetVisible = (Function1) callback;
    WSException exception = (WSException) error;
    // The elapsed time is measured from the TimeMark passed to the mode 2 constructor.
    Log.d("Show", "Camera ERROR (" + exception + ", took " + DurationFormat.format(startTime) + "))");
    Function2 onError = show.onError;
    // With no error handler set, the error is only logged. Otherwise the handler also gets a
    // ShowErrorCallback built from the same api, surface and callbacks.
    if (onError != null) {
      onError.invoke(ErrorMapping.Companion.fromException(exception), new ShowErrorCallback(api, show, surface, onReady, onFeetVisible, null));
    }
  }
}
