/*
 * Nullable form of the comma-space List<Int> format; null passes through unchanged in both
 * directions.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class IntListToStringConverterNullable {
    @TypeConverter
    fun arrayToString(value: List<Int>?): String? {
        return value?.joinToString(transform = {it.toString()})
    }

    @TypeConverter
    fun stringToArray(value: String?): List<Int>? {
        // An empty string becomes an empty list, not null, because its single empty token is
        // filtered out.
        return value?.split(", ")?.filter {
            it.isNotEmpty()
        }?.map {
            it.toInt()
        }
    }
}
