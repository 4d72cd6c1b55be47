package ixvivel.tasks;

import by.elmera.ixvivel.sdk.IxvivelCoreSDK;

import java.util.concurrent.atomic.AtomicBoolean;

import callback.ValueCallback;

/**
 * Serves either as a progress callback or as an error callback. callback holds whichever one
 * matches the method used.
 */
public final class ProgressListener implements ValueCallback, IxvivelCoreSDK.ProgressCallback {
    public final AtomicBoolean flag;
    public final ValueCallback callback;
    public final int mode;

    @Override
    public IxvivelCoreSDK.PROGRESS call(float f) {
        AtomicBoolean cancelled = (AtomicBoolean) this.flag;
        ValueCallback onProgress = (ValueCallback) this.callback;
        // Once cancelled, progress is no longer forwarded and every later call returns CANCEL.
        if (!cancelled.get()) {
            if (onProgress != null) {
                onProgress.accept(f);
            }
            return IxvivelCoreSDK.PROGRESS.CONTINUE;
        }
        return IxvivelCoreSDK.PROGRESS.CANCEL;
    }

    @Override
    public void accept(Object t) {
        AtomicBoolean cancelled = (AtomicBoolean) this.flag;
        ValueCallback originalOnError = (ValueCallback) this.callback;
        // onProgress may be null, but the error callback must not be null.
        if (!cancelled.get()) {
            originalOnError.accept((Throwable) t);
        }
    }

    public ProgressListener(AtomicBoolean cancelled, ValueCallback onProgress, int i) {
        this.mode = i;
        this.flag = cancelled;
        this.callback = onProgress;
    }
}
