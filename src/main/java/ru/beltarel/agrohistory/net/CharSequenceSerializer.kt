/*
 * Lets kotlinx.serialization treat CharSequence fields as plain strings. serialize writes the text
 * through toString(), and deserialize returns the decoded String, so any CharSequence subtype
 * comes back as a String, and styled text loses its spans.
 */
package ru.beltarel.agrohistory.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class CharSequenceSerializer : KSerializer<CharSequence> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("MyCharSequence", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: CharSequence) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): CharSequence {
        return decoder.decodeString()
    }

}
