/*
 * Converts Timestamp to text using the date_format_sql string resource and the default locale,
 * parsing text back through ABase.readTimestamp.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.ABase
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

@ProvidedTypeConverter
class TimestampConverterOld {
    @TypeConverter
    fun fromTimestamp(value: java.sql.Timestamp?): String? {
        // A new SimpleDateFormat is built per call, since that class is not thread-safe.
        val sdf = SimpleDateFormat(AgrohistoryApp.getStringRes(R.string.date_format_sql) , Locale.getDefault())
        // Null in, null out.
        return value?.let {sdf.format(it)}
    }
    @TypeConverter
    fun toTimestamp(value: String?): Timestamp? {
        return ABase.readTimestamp(value)
    }
}
