/*
 * Moves completion signals onto the main thread: accept wraps a loaded RenderModel in a mode 0
 * DispatchTask so loading continues there, and call posts a DeferredCall carrying the same flag
 * and completion action.
 */
package ixvivel.tasks;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;

import java.util.concurrent.atomic.AtomicBoolean;

import lambdas.DeferredCall;

import callback.Action;
import callback.ValueCallback;

import model.RenderModel;

/**
 * Both methods only post to mainHandler. For accept, the posted DispatchTask checks the cancel
 * flag later, not this method.
 */
public final class PostingCallback implements ValueCallback, Action {
    public final IxviVelApi host;
    public final AtomicBoolean flag;
    public final Action callback;

    @Override
    public void call() {
        IxviVelApi api = this.host;
        AtomicBoolean cancelled = this.flag;
        Action onComplete = this.callback;
        // No cancel check happens here either; the flag is handed on together with the action.
        api.mainHandler.post(new DeferredCall(api, cancelled, onComplete));
    }

    @Override
    public void accept(Object t) {
        IxviVelApi api = this.host;
        AtomicBoolean cancelled = this.flag;
        Action onComplete = this.callback;
        // The value must be a RenderModel; anything else fails with ClassCastException here,
        // before anything is posted.
        RenderModel model = (RenderModel) t;
        api.mainHandler.post(new DispatchTask(api, cancelled, model, onComplete));
    }

    public PostingCallback(IxviVelApi ixviVelApi, AtomicBoolean cancelled, Action onComplete, int mode) {
        this.host = ixviVelApi;
        this.flag = cancelled;
        this.callback = onComplete;
    }
}
