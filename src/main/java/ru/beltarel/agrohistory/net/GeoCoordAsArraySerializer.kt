/*
 * Reads and writes GeoCoordAsArray as a two-number array in latitude, longitude order. Unlike
 * GeoCoordSerializer, it refuses malformed input instead of substituting a default value.
 */
package ru.beltarel.agrohistory.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.DoubleArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import ru.beltarel.agrohistory.obj.GeoCoordAsArray

object GeoCoordAsArraySerializer : KSerializer<GeoCoordAsArray> {
    override val descriptor: SerialDescriptor =
        SerialDescriptor("GeoCoordFromArrayNullable", DoubleArraySerializer().descriptor)

    override fun serialize(encoder: Encoder, value: GeoCoordAsArray) {
        // The nullable encode call is given a non-null array here, so output is always the two
        // numbers.
        encoder.encodeNullableSerializableValue(
            DoubleArraySerializer(),
            doubleArrayOf(value.latitude, value.longitude)
        )
    }

    override fun deserialize(decoder: Decoder): GeoCoordAsArray {
        val ds = decoder.decodeSerializableValue(DoubleArraySerializer())
        // An input such as [55.7] or [55.7, 37.6, 0.0] throws SerializationException rather than
        // producing a partial coordinate.
        if (ds.size != 2)
            throw SerializationException("Array of length 2 is needed for GeoCoord deserialization")
        return GeoCoordAsArray(ds[0], ds[1])
    }
}
