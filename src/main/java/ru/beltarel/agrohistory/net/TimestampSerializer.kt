/*
 * Serializes java.sql.Timestamp as a string for kotlinx.serialization: it writes local date and
 * time with milliseconds and no zone offset, and reads any input through parseIsoDate.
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

class TimestampSerializer : KSerializer<Timestamp> {
	override val descriptor: SerialDescriptor
		get() = PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)

	override fun serialize(encoder: Encoder, value: Timestamp) {
		// A new formatter is built on each call because SimpleDateFormat keeps mutable state and
		// is not thread-safe.
		val dtf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
		encoder.encodeString(dtf.format(value))
	}

	override fun deserialize(decoder: Decoder): Timestamp {
		val v = decoder.decodeString()
		return parseIsoDate(v)
	}
}
