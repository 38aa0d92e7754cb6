package ru.beltarel.agrohistory.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.math.roundToInt

class DoubleIntSerializer : KSerializer<Int?> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("MyDouble", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Int?) {
        encoder.encodeString((value?.toString()) ?: "null")
    }

    /**
     * Reads a number and rounds it to the nearest Int, e.g. 12.6 becomes 13; this never returns
     * null.
     */
    override fun deserialize(decoder: Decoder): Int? {
        return decoder.decodeDouble().roundToInt()
    }

}
