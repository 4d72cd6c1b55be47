/*
 * Models a metadata payload read with kotlinx.serialization, holding an events URL, a prefix and
 * static API settings whose URL mapping arrives as encrypted data with a key.
 */
package by.elmera.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Meta(
    val events: Events,
    val prefix: String,
    @SerialName("static_api")
    val staticApi: StaticApi
) {
    @Serializable
    data class Events(
        val url: String
    )

    @Serializable
    data class StaticApi(
        val path: String,
        val revision: String,
        @SerialName("url_mapping") val urlMapping: UrlMapping.Encrypted
    ) {
        /**
         * StaticApi declares its field as Encrypted, so decoding only ever produces that subtype.
         */
        @Serializable
        sealed class UrlMapping {
            @Serializable
            data class Encrypted(
                val data: String,
                val key: String
            ): UrlMapping()

            /**
             * Not serializable; it forwards every Map lookup to the given map.
             */
            class ReadOnlyMap(map: Map<String, String>): UrlMapping(), Map<String, String> by map
        }
    }
}
