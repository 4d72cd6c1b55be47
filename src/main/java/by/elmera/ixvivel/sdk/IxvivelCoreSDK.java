/*
 * Declares the Java side of a native SDK: status codes, pipeline quality levels, callback
 * interfaces, two session config holders, and static native functions. The session and
 * render-model functions work on IxvivelCoreSDKHandle objects and report back a RESULT, while the
 * global functions return plain values or nothing. Session drives the session part in order. It
 * registers a library-load callback and creates the native session with sessionCreate or
 * sessionCreateWithLocalDataPack. Only after that does it call the set, reset, push and completion
 * functions on the same handle.
 */
package by.elmera.ixvivel.sdk;

import android.util.Pair;

import java.util.Map;

@SuppressWarnings({"SpellCheckingInspection", "unused", "JniMissingFunction", "BooleanMethodIsAlwaysInverted", "squid:S100"})
public class IxvivelCoreSDK {

    /*
     * Language enums and structures.
     */

    public enum RESULT {
        /**
         * Session turns every value other than SUCCESS into a WSException whose message ends with
         * the constant's name.
         */
        SUCCESS,
        FAILURE,
        NO_RENDER_MODEL,
        FRAME_SKIPPED,
        PENDING,
        CANCEL,
        ERROR_INTERNAL,
        ACCESS_DENIED,
        ERROR_NETWORK,
        ERROR_NETWORK_CONNECTION,
        ERROR_NETWORK_TIMEOUT,
        ERROR_SERVER,
        ERROR_PROTOCOL,
        ERROR_UNSUPPORTED_VERSION,
        ERROR_BAD_CALL,
        ERROR_INV_CACHE,
        ERROR_UNSUPPORTED_DEVICE,
        ERROR_BAD_LICENSE,
        ERROR_LICENSE_EXPIRED
    }

    // Both session config holders carry this value through unchanged to native session creation.
    public enum PipelineQuality {
        UNKNOWN,
        SLOW,
        MEDIUM_LOW,
        MEDIUM,
        MEDIUM_HIGH,
        FAST
    }

    // Session registers a LibraryLoadCallback built from its Context as this callback before it
    // creates a native session.
    @FunctionalInterface
    public interface LoadLibraryCallback {
        // Loads the library with the given name.
        boolean call(String name);
    }

    /*
     * SDK global functions.
     */

    public static native String sdkVersion();

    public static native void setLoadLibraryCallback(LoadLibraryCallback callback);

    public static native void releaseLoadLibraryCallback();

    public static native void initConstants(
            String appKey,
            String applicationId,
            String deviceModel,
            String android,
            String osVersion,
            String buildBrand
    );

    public static native void appGoesForeground();

    public static native void appGoesBackground();

    public static native Pair<Boolean, byte[]> isDeviceSupported();

    /*
     * Logging.
     */

    public static native void logTrackEvent(String name, Map<String, String> parameters);

    /*
     * Session class.
     */

    public static native RESULT sessionDestroy(IxvivelCoreSDKHandle session);

    /*
     * Session class: init.
     */

    public static class SessionServerDataPackConfig {
        public final String clientConfig;
        public final PipelineQuality pipelineQuality;
        public final ProgressCallback progressCallback;

        /**
         * Arguments come as config, callback, quality, which differs from the field order;
         * Session.startServerSession passes them in exactly this order.
         */
        public SessionServerDataPackConfig(
                final String clientConfig,
                final ProgressCallback progressCallback,
                final PipelineQuality pipelineQuality
        ) {
            this.clientConfig = clientConfig;
            this.progressCallback = progressCallback;
            this.pipelineQuality = pipelineQuality;
        }
    }

    // Session calls this only while its handle is not yet valid, and registers the load-library
    // callback first.
    public static native RESULT sessionCreate(
            IxvivelCoreSDKHandle session,
            SessionServerDataPackConfig cfg
    );


    // Unlike the server config, this names a data pack path and carries no progress callback.
    public static class SessionLocalDataPackConfig {
        public final String clientConfig;
        public final String dataPackPath;
        public final PipelineQuality pipelineQuality;

        public SessionLocalDataPackConfig(
                final String clientConfig,
                final String dataPackPath,
                final PipelineQuality pipelineQuality
        ) {
            this.clientConfig = clientConfig;
            this.dataPackPath = dataPackPath;
            this.pipelineQuality = pipelineQuality;
        }
    }

    public static native RESULT sessionCreateWithLocalDataPack(
            IxvivelCoreSDKHandle session,
            SessionLocalDataPackConfig cfg
    );

    /*
     * Session class: performance notifications support.
     */

    public static native RESULT sessionSetFrameCompletion(
            IxvivelCoreSDKHandle session,
            FrameCompletionCallback callback
    );

    // Session.setFrameCompletionCallback registers implementations of this through
    // sessionSetFrameCompletion.
    @FunctionalInterface
    public interface FrameCompletionCallback {
        void onFrameCompleted(
                int expotime,
                boolean success
        );
    }

    /*
     * Session class: frame push and render model management.
     */

    public static native RESULT sessionSetRenderModel(
            IxvivelCoreSDKHandle session,
            IxvivelCoreSDKHandle rmodel
    );

    public static native RESULT sessionResetRenderModel(
            IxvivelCoreSDKHandle session
    );

    // Session counts a frame toward its per-second tally only when this returns SUCCESS.
    public static native RESULT sessionPushFrame(
            IxvivelCoreSDKHandle session,
            int width, int height,
            int stride, float[] matrix4x4
    );

    /*
     * RenderModel class.
     */

    public enum PROGRESS {
        /**
         * ProgressCallback implementations return one of these two values for each progress
         * report.
         */
        CANCEL,
        CONTINUE
    }

    @FunctionalInterface
    public interface ProgressCallback {
        PROGRESS call(float progress);
    }

    // The model handle comes first here; renderModelCreateFromFile takes the path first and the
    // model second.
    public static native RESULT renderModelCreate(
            IxvivelCoreSDKHandle model,
            String dataPackPath,
            IxvivelCoreSDKHandle storage,
            ProgressCallback progressCallback
    );

    // The argument order is reversed from renderModelCreate, so swapping the two calls' arguments
    // by habit will not compile only when the types differ, as they do here.
    public static native RESULT renderModelCreateFromFile(
            String filePath,
            IxvivelCoreSDKHandle model
    );

    public static native RESULT renderModelDestroy(IxvivelCoreSDKHandle model);

    /*
     * RenderModelStorage class.
     */

    public static native RESULT renderModelStorageCreate(
            IxvivelCoreSDKHandle storage,
            String cachePath,
            long sizeLimit
    );
}
