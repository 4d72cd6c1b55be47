/*
 * Immutable value holding the executor and handler returned through LifecycleScope's two
 * accessors; both are required at construction, and equality, hashing and the text form use just
 * these two fields.
 */
package app.core;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class CameraThreadConfigImpl extends LifecycleScope {
    public final Executor cameraExecutor;
    public final Handler schedulerHandler;

    /**
     * The executor is checked first, so two nulls report the missing cameraExecutor; a null
     * handler is reported only once the executor is present.
     */
    public CameraThreadConfigImpl(Executor executor, Handler handler) {
        if (executor != null) {
            this.cameraExecutor = executor;
            if (handler != null) {
                this.schedulerHandler = handler;
                return;
            }
            throw new NullPointerException("Null schedulerHandler");
        }
        throw new NullPointerException("Null cameraExecutor");
    }

    @Override
    public Executor getCameraExecutor() {
        return this.cameraExecutor;
    }

    @Override
    public Handler getSchedulerHandler() {
        return this.schedulerHandler;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Equality holds against any LifecycleScope whose getters return equal objects, not only
        // against this class.
        if (!(object instanceof LifecycleScope)) {
            return false;
        }
        LifecycleScope cameraThreadConfig = (LifecycleScope) object;
        if (!this.cameraExecutor.equals(cameraThreadConfig.getCameraExecutor()) || !this.schedulerHandler.equals(cameraThreadConfig.getSchedulerHandler())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so two equal instances of this class hash alike.
        return ((this.cameraExecutor.hashCode() ^ 1000003) * 1000003) ^ this.schedulerHandler.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CameraThreadConfig{cameraExecutor=");
        sb.append(this.cameraExecutor);
        sb.append(", schedulerHandler=");
        sb.append(this.schedulerHandler);
        sb.append("}");
        return sb.toString();
    }
}
