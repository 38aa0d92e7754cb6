/*
 * Stores a non-null List<Int> as comma-space text, such as "4, 7", and splits it back.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class IntListToStringConverter {
    @TypeConverter
    fun arrayToString(value: List<Int>): String {
        return value.joinToString(transform = {it.toString()})
    }

    @TypeConverter
    fun stringToArray(value: String): List<Int> {
        // The filter turns "" into an empty list; any other non-integer token makes toInt throw.
        return value.split(", ").filter {
            it.isNotEmpty()
        }.map {
            it.toInt()
        }
    }
}
