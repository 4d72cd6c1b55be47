/*
 * Sets the HTTP socket timeout to five minutes, which is 300000 milliseconds.
 */
package app.network

import io.ktor.client.features.HttpTimeout
import kotlin.time.Duration.Companion.minutes

object TimeoutConfigLambda : (HttpTimeout.HttpTimeoutCapabilityConfiguration) -> Unit {
    override operator fun invoke(configuration: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        configuration.socketTimeoutMillis = 5.minutes.inWholeMilliseconds
    }
}
