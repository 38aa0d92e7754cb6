/*
 * Room converter that stores a nullable string array as one string joined with "|~|".
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class ArrayToStringAdvancedConverterNullable {
    @TypeConverter
    fun arrayToString(value: Array<String?>?): String = value?.joinToString("|~|") ?: ""

    @TypeConverter
    fun stringToArray(value: String): Array<String?> =
        value.takeIf { it.isNotEmpty() }?.split("|~|")?.map { if (it == "null") null else it }?.toTypedArray() ?: emptyArray()
}
