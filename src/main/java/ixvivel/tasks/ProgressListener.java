/*
 * Wraps one callback behind a shared cancel flag, serving either as the SDK progress callback or
 * as an error filter; while the flag is clear, progress and errors reach the callback, and once it
 * is set they are dropped.
 */
package ixvivel.tasks;

import by.elmera.ixvivel.sdk.IxvivelCoreSDK;

import java.util.concurrent.atomic.AtomicBoolean;

import callback.ValueCallback;

public final class ProgressListener implements ValueCallback, IxvivelCoreSDK.ProgressCallback {
    public final AtomicBoolean flag;
    public final ValueCallback callback;
    public final int mode;

    @Override
    public IxvivelCoreSDK.PROGRESS call(float progress) {
        AtomicBoolean cancelled = this.flag;
        ValueCallback onProgress = this.callback;
        // Once the flag is set, the SDK is told to CANCEL and no progress is reported.
        if (!cancelled.get()) {
            if (onProgress != null) {
                onProgress.accept(progress);
            }
            return IxvivelCoreSDK.PROGRESS.CONTINUE;
        }
        return IxvivelCoreSDK.PROGRESS.CANCEL;
    }

    @Override
    public void accept(Object t) {
        AtomicBoolean cancelled = this.flag;
        ValueCallback originalOnError = this.callback;
        if (!cancelled.get()) {
            // Unlike call, there is no null check here: the error path needs a non-null callback.
            originalOnError.accept((Throwable) t);
        }
    }

    public ProgressListener(AtomicBoolean cancelled, ValueCallback onProgress, int mode) {
        this.mode = mode;
        this.flag = cancelled;
        this.callback = onProgress;
    }
}
