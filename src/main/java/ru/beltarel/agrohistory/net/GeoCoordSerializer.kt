/*
 * Reads and writes one GeoCoord as a two-number array, latitude first and longitude second.
 * GeoCoordArraySerializer uses it for each element of an array.
 */
package ru.beltarel.agrohistory.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.DoubleArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import ru.beltarel.agrohistory.obj.GeoCoord

internal class GeoCoordSerializer : KSerializer<GeoCoord> {
    override val descriptor: SerialDescriptor =
        SerialDescriptor("GeoCoordFromArray", DoubleArraySerializer().descriptor)

    override fun serialize(encoder: Encoder, value: GeoCoord) {
        encoder.encodeSerializableValue(
            DoubleArraySerializer(),
            doubleArrayOf(value.latitude, value.longitude)
        )
    }

    override fun deserialize(decoder: Decoder): GeoCoord {
        // For example, [53.9, 27.5] gives latitude 53.9 and longitude 27.5; an empty array or a
        // three-element array gives (0.0, 0.0).
        val ds: DoubleArray = decoder.decodeSerializableValue(DoubleArraySerializer())
        // Malformed arrays fall back to the zero coordinate
        return if (ds.size == 2) GeoCoord(ds.get(0), ds.get(1)) else GeoCoord(0.0, 0.0)
    }
}
