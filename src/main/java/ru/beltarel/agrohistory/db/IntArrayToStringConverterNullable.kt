/*
 * Uses the same comma-space text for a nullable boxed Array<Int>; null stays null in both
 * directions.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class IntArrayToStringConverterNullable {
    @TypeConverter
    fun arrayToString(value: Array<Int>?): String? {
        return value?.joinToString(transform = {it.toString()})
    }

    @TypeConverter
    fun stringToArray(value: String?): Array<Int>? {
        // Empty tokens are dropped, so "" reads back as an empty array instead of failing in
        // toInt.
        return value?.split(", ")?.filter {
            it.isNotEmpty()
        }?.map {
            it.toInt()
        }?.toTypedArray()
    }
}
