/*
 * Stores java.sql.Timestamp as epoch milliseconds in a Long column.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import java.sql.Timestamp

@ProvidedTypeConverter
class TimestampConverter {
    /**
     * Precision finer than a millisecond is lost.
     */
    @TypeConverter
    fun fromTimestamp(value: Timestamp) = value.time
    @TypeConverter
    fun toTimestamp(value: Long) = Timestamp(value)
}
