/*
 * Stores a nullable Int as decimal text and reads it back leniently.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class IntToStringConverterNullable {
    @TypeConverter
    fun intToString(value: Int?): String? {
        return value?.toString()
    }

    @TypeConverter
    fun stringToInt(value: String?): Int? {
        // Null, "" and the literal "null" all give null; other unparsable text also gives null
        // through toIntOrNull instead of throwing.
        return if (value == "null" || value == "" || value == null) {
            null
        } else {
            value.toIntOrNull()
        }
    }
}
