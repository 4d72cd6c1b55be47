/*
 * Provides one shared sink instance, built from newly created default options.
 */
package app.camera;

import sinkconfig.SinkOptions;

public final class DefaultSink extends BaseSink {
    public static final DefaultSink INSTANCE = new DefaultSink(new SinkOptions());

    public DefaultSink(SinkOptions options) {
    }
}
