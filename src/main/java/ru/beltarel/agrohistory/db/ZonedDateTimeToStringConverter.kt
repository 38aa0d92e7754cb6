/*
 * Stores ZonedDateTime as its ISO text from toString and parses it back, keeping offset and zone
 * id.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import java.time.ZonedDateTime

@ProvidedTypeConverter
class ZonedDateTimeToStringConverter {
    @TypeConverter
    inline fun dtToString(zonedDateTime: ZonedDateTime): String = zonedDateTime.toString()
    /**
     * Unparseable text throws DateTimeParseException.
     */
    @TypeConverter
    inline fun stringToDt(zonedDateTimeStr: String): ZonedDateTime = ZonedDateTime.parse(zonedDateTimeStr)
}
