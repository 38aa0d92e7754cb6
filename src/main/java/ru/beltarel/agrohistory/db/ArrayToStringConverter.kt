/*
 * Room converter that stores a string array as one comma-separated string.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class ArrayToStringConverter {
    @TypeConverter
    fun arrayToString(value: Array<String>): String = value.joinToString { it }

    @TypeConverter
    fun stringToArray(value: String): Array<String> = value.split(", ").filter {
        it.isNotEmpty()
    }.toTypedArray()
}
