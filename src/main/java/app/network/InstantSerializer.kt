/*
 * Stores a kotlinx Instant in JSON as a whole number of epoch seconds rather than as a string.
 */
package app.network

import kotlinx.datetime.Instant
import kotlinx.datetime.toJavaInstant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object InstantSerializer : KSerializer<Instant> {
    /**
     * The LONG primitive kind matches the plain number written by serialize.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Instant", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder): Instant {
        val long: Long = decoder.decodeLong()
        // The nanosecond part is always zero, so 1700000000 decodes to exactly that second.
        return Instant.fromEpochSeconds(long, 0)
    }

    override fun serialize(encoder: Encoder, value: Instant) {
        // Sub-second precision is dropped, so 12.9 s past the epoch encodes as 12.
        encoder.encodeLong(value.toJavaInstant().epochSecond)
    }
}
