package model;

import android.os.Handler;

import by.elmera.ixvivel.sdk.IxvivelCoreSDKHandle;

/**
 * The native render model storage. Its calls run on the storage thread's handler.
 */
public class ModelStorage {
  public final Handler handler;
  public final IxvivelCoreSDKHandle storage = new IxvivelCoreSDKHandle();

  public ModelStorage(Handler handler) {
    this.handler = handler;
  }
}
