/*
 * Same as TimestampSerializer, except that the written string ends with the zone offset. Reading
 * still goes through parseIsoDate.
 */
package ru.beltarel.agrohistory.net

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import ru.beltarel.agrohistory.util.parseIsoDate

class TimestampSerializerFull : KSerializer<Timestamp> {
	override val descriptor: SerialDescriptor
		get() = PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)

	override fun serialize(encoder: Encoder, value: Timestamp) {
		// XXX writes the offset as "+03:00" style, or "Z" when the offset is zero.
		val dtf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
		encoder.encodeString(dtf.format(value))
	}

	override fun deserialize(decoder: Decoder): Timestamp {
		return parseIsoDate(decoder.decodeString())
	}
}
