package jobs;

import by.elmera.ixvivel.sdk.IxvivelCoreSDK;
import model.ModelStorage;

/**
 * Creates the native render model storage for the key, with the given size limit.
 */
public final class StoreKeyTask implements Runnable {
  public final ModelStorage storage;
  public final String key;
  public final long sizeLimit;

  public StoreKeyTask(ModelStorage storage, String key, long sizeLimit) {
    this.storage = storage;
    this.key = key;
    this.sizeLimit = sizeLimit;
  }

  @Override
  public void run() {
    IxvivelCoreSDK.renderModelStorageCreate(storage.storage, key, sizeLimit);
  }
}
