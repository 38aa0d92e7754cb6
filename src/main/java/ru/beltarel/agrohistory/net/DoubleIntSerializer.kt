/*
 * Reads nullable Int fields from numbers that may carry a fractional part, and declares a DOUBLE
 * descriptor for them.
 */
package ru.beltarel.agrohistory.net

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.math.roundToInt

@OptIn(ExperimentalSerializationApi::class)
class DoubleIntSerializer : KSerializer<Int?> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("MyDouble", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Int?) {
        // The value is written as its decimal string, so 5 goes out as "5", while reading expects
        // a double.
        if (value == null) encoder.encodeNull() else encoder.encodeString(value.toString())
    }

    /**
     * Reads a number and rounds it to the nearest Int, e.g. 12.6 becomes 13; a null value is
     * returned as null.
     */
    override fun deserialize(decoder: Decoder): Int? {
        // decodeNotNullMark checks for a value before any number is read, so a null entry is
        // consumed rather than parsed. roundToInt rounds ties up, so 2.5 gives 3 and -2.5 gives
        // -2, and a NaN throws.
        return if (decoder.decodeNotNullMark()) decoder.decodeDouble().roundToInt() else decoder.decodeNull()
    }

}
