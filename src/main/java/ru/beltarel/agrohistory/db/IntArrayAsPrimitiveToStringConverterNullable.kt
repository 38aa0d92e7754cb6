/*
 * Stores a nullable IntArray as comma-space separated text, for example [1, 2] as "1, 2", and
 * parses it back.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class IntArrayAsPrimitiveToStringConverterNullable {
    @TypeConverter
    fun arrayToString(value: IntArray?): String? {
        return value?.joinToString(transform = {it.toString()})
    }

    @TypeConverter
    fun stringToArray(value: String?): IntArray? {
        // Splitting "" gives one empty token, which is filtered out so an empty array round-trips;
        // a non-numeric token makes toInt throw.
        return value?.split(", ")?.filter {
            it.isNotEmpty()
        }?.map {
            it.toInt()
        }?.toIntArray()
    }
}
