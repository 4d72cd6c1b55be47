/*
 * Sets a shared AtomicBoolean to true when called, so whatever reads that flag sees the work as
 * cancelled; both switch branches do the same, so mode does not change the effect.
 */
package ixvivel.tasks;

import java.util.concurrent.atomic.AtomicBoolean;

import callback.Action;

public final class CancelFlagCallback implements Action {
    public final AtomicBoolean flag;
    public final int mode;

    @Override
    public final void call() {
        switch (this.mode) {
            case 1:
                this.flag.set(true);
                break;
            default:
                this.flag.set(true);
                break;
        }
    }

    public CancelFlagCallback(AtomicBoolean flag, int mode) {
        this.mode = mode;
        this.flag = flag;
    }
}
