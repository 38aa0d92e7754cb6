/*
 * Serializes Timestamp as a string, taking the write pattern from the date_format_sql string
 * resource. Reading goes through ABase.readJsonTimestamp.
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

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.ABase

class TimestampSerializerOld : KSerializer<Timestamp> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Timestamp) {
        // The pattern is read from resources on every call, so the format follows whatever that
        // resource holds.
        val dtf = SimpleDateFormat(AgrohistoryApp.getStringRes(R.string.date_format_sql), Locale.getDefault())
        encoder.encodeString(dtf.format(value))
    }

    override fun deserialize(decoder: Decoder): Timestamp {
        // Input that readJsonTimestamp cannot turn into a value becomes Timestamp(0), the epoch,
        // instead of failing deserialization.
        return ABase.readJsonTimestamp(decoder.decodeString()) ?: Timestamp(0)
    }
}
