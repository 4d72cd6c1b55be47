package app.show

import by.elmera.ixvivel.sdk.IxvivelCoreSDK

/**
 * The try-on SDK's settings and the listener its events and errors go to.
 */
class ShowState(val config: Config, val listener: ShowListener) {

    /**
     * The native core's version; empty while its library is not loaded (the SDK's init failed).
     */
    val sdkVersion: String
        get() = runCatching { IxvivelCoreSDK.sdkVersion() }.getOrDefault("")

    data class Config(
        val quality: IxvivelCoreSDK.PipelineQuality,
        val mode: ShowMode,
        val sdkOptions: Boolean,
        val sdkKey: String,
        val sdkUserId: String
    )
}
