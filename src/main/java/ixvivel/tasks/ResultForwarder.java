/*
 * Mode 0 treats the result as a WSException and posts a DeferredCall with the API, callback and
 * error; every other mode treats it as a Boolean and posts a DispatchRunnable to the callback.
 */
package ixvivel.tasks;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;
import by.elmera.ixvivel.sdk.utils.WSException;

import lambdas.DeferredCall;
import app.camera.DispatchRunnable;

import callback.ValueCallback;

// Forwards a result to the wrapped callback on the main thread.
public final class ResultForwarder implements ValueCallback {
    public final IxviVelApi host;
    public final ValueCallback callback;
    public final int mode;

    @Override
    public final void accept(Object t) {
        switch (this.mode) {
            case 0:
                IxviVelApi ixviVelApi = this.host;
                ValueCallback callback = this.callback;
                // A value that is not a WSException throws ClassCastException on the caller's
                // thread, before anything is posted.
                WSException error = (WSException) t;
                ixviVelApi.mainHandler.post(new DeferredCall(ixviVelApi, callback, error));
                return;
            default:
                IxviVelApi api = this.host;
                ValueCallback target = this.callback;
                // Mode values other than 0 all take this branch, so the result must be a Boolean.
                Boolean feetVisible = (Boolean) t;
                api.mainHandler.post(new DispatchRunnable(target, feetVisible));
        }
    }

    public ResultForwarder(IxviVelApi ixviVelApi, ValueCallback valueCallback, int mode) {
        this.mode = mode;
        this.host = ixviVelApi;
        this.callback = valueCallback;
    }
}
