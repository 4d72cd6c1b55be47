package model;

import by.elmera.ixvivel.sdk.IxvivelCoreSDKHandle;

public class RenderModel {
  public final IxvivelCoreSDKHandle handle;
  public final String path;

  public RenderModel(IxvivelCoreSDKHandle handle, String path) {
    this.handle = handle;
    this.path = path;
  }
}
