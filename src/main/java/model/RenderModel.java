/*
 * Pairs a native model handle with the model's id; the handle points to an object only while it is
 * nonzero.
 */
package model;

import by.elmera.ixvivel.sdk.IxvivelCoreSDKHandle;

public class RenderModel {
  public final IxvivelCoreSDKHandle handle;
  public final String modelId;

  public RenderModel(IxvivelCoreSDKHandle handle, String modelId) {
    this.handle = handle;
    this.modelId = modelId;
  }
}
