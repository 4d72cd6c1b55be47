/*
 * Sets up a Ktor client config by installing JSON handling and logging.
 */
package app.network

import io.ktor.client.HttpClientConfig
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.features.logging.LogLevel
import io.ktor.client.features.logging.ANDROID
import io.ktor.client.features.logging.Logger
import io.ktor.client.features.logging.Logging

object HttpClientConfigLambda : (HttpClientConfig<*>) -> Unit {
    override operator fun invoke(config: HttpClientConfig<*>) {
        config.install(JsonFeature) {
            // Uses the shared json instance, so requests and responses parse with the same
            // settings as manual decodeFromString calls.
            serializer = KotlinxSerializer(json)
        }
        config.install(Logging) {
            logger = Logger.ANDROID
            // With level NONE, the Android logger is installed but records nothing.
            level = LogLevel.NONE
        }
    }
}
