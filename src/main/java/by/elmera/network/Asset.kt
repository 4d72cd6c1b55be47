/*
 * Describes one file by checksum, name, path, size and a content type that ContentTypeSerializer
 * converts to and from a Ktor ContentType. The companion also picks a default language code from
 * the JVM locale.
 */
package by.elmera.network

import app.network.ContentTypeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import io.ktor.http.ContentType
import java.util.Locale

@Serializable
data class Asset(
    val checksum: String,
    @SerialName("content_type")
    @Serializable(ContentTypeSerializer::class) val contentType: ContentType,
    val name: String,
    val path: String,
    val size: Int
) {
    companion object {
        // Language code for the device locale, matched by full tag first, then by language; falls back to en-US
        val defaultLanguage = run {
            // Evaluated once, when the companion is first initialized, so a later change to the
            // default locale does not update defaultLanguage.
            val locale = Locale.getDefault()
            val mappings = mapOf(
                "en" to "en-US",
                "es" to "es-MX",
                "in" to "id",
                "ja" to "ja",
                "pt" to "pt-BR",
                "ru" to "ru",
                "th" to "th",
                "zh" to "zh-CN",
                "it" to "it",
                "de" to "de",
                "ko" to "kr",
                "fr" to "fr-FR",
                "fr-CA" to "fr-CA"
            )

            // For example, tag fr-CA matches directly, while fr-FR misses the tag map and falls
            // back to language fr, giving fr-FR; ko-KR yields kr.
            mappings[locale.toLanguageTag()] ?: mappings[locale.language] ?: "en-US"
        }
    }
}
