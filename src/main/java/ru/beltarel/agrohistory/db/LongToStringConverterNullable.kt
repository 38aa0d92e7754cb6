/*
 * Stores a nullable Long as decimal text.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class LongToStringConverterNullable {
    @TypeConverter
    fun longToString(value: Long?): String? {
        return value?.toString()
    }

    @TypeConverter
    fun stringToLong(value: String?): Long? {
        // Null and the literal "null" give null; "" or other non-numeric text makes toLong throw.
        return if (value == "null" || value == null) null else value.toLong()
    }
}
