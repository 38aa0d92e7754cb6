/*
 * Nullable Room converter for string arrays joined with ", ".
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class ArrayToStringConverterNullable {
    @TypeConverter
    fun arrayToString(value: Array<String>?): String = value?.joinToString { it } ?: ""

    @TypeConverter
    fun stringToArray(value: String?): Array<String?> = value?.takeIf { it.isNotEmpty() }?.split(", ")?.toTypedArray() ?: emptyArray()
}
