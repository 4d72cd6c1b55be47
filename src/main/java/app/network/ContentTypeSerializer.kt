/*
 * Maps Ktor's ContentType to and from a single JSON string, so a content type is stored as its
 * text form. Decoding parses that text back, and encoding writes the value's string form.
 */
package app.network

import io.ktor.http.ContentType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ContentTypeSerializer : KSerializer<ContentType> {
    override val descriptor = PrimitiveSerialDescriptor("ContentType", PrimitiveKind.STRING)

    /**
     * Text that ContentType.parse rejects makes decoding fail with the parser's exception.
     */
    override fun deserialize(decoder: Decoder): ContentType = ContentType.parse(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: ContentType) = encoder.encodeString(value.toString())

}
