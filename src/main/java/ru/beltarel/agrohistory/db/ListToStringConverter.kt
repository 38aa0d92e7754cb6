/*
 * Stores a List<String> joined with ", " and splits it on the same separator.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class ListToStringConverter {
    @TypeConverter
    fun listToString(value: List<String>): String {
        return value.joinToString()
    }

    @TypeConverter
    fun stringToList(value: String): List<String> {
        // Empty tokens are dropped, so "" reads back as an empty list.
        return value.split(", ").filter {
            it.isNotEmpty()
        }
    }
}
