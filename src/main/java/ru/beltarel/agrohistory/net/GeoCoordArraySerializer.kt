/*
 * Converts an array of GeoCoord values to and from a list in which each element goes through
 * GeoCoordSerializer, so every coordinate is a two-number array. Both directions build a new
 * element serializer and array serializer on each call and hand the work to the encoder or
 * decoder.
 */
package ru.beltarel.agrohistory.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import ru.beltarel.agrohistory.obj.GeoCoord

internal class GeoCoordArraySerializer : KSerializer<Array<GeoCoord>> {
    /**
     * Reuses the array serializer's descriptor under a separate serial name, so the schema matches
     * what serialize and deserialize actually produce.
     */
    override val descriptor: SerialDescriptor =
        SerialDescriptor("GeoCoordArrayFromArray", ArraySerializer(
            GeoCoord::class,
            GeoCoordSerializer()
        ).descriptor)

    override fun serialize(encoder: Encoder, value: Array<GeoCoord>) {
        val serializer: KSerializer<GeoCoord> = GeoCoordSerializer()
        encoder.encodeSerializableValue(
            ArraySerializer(GeoCoord::class, serializer), value
        )
    }

    override fun deserialize(decoder: Decoder): Array<GeoCoord> {
        val serializer: KSerializer<GeoCoord> = GeoCoordSerializer()
        return decoder.decodeSerializableValue(
            ArraySerializer(
                GeoCoord::class,
                serializer
            )
        )
    }
}
