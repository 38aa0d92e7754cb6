/*
 * Stores a nullable List<String> in the comma-space format, writing null as "", and never reads
 * back null.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class ListToStringConverterNullable {
    @TypeConverter
    fun listToString(value: List<String>?): String {
        return value?.joinToString() ?: ""
    }

    @TypeConverter
    fun stringToList(value: String?): List<String> {
        // A null column also yields an empty list.
        return value?.split(", ")?.filter {
            it.isNotEmpty()
        } ?: emptyList()
    }
}
