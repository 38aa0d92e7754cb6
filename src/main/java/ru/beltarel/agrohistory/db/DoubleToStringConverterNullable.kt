/*
 * Nullable Room converter that stores a Double as its text.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class DoubleToStringConverterNullable {
    @TypeConverter
    fun doubleToString(value: Double?): String? = value?.toString()

    @TypeConverter
    fun stringToDouble(value: String?): Double? =
        if ((value == "null") or (value == "") or (value == null)) null
        else value!!.toDoubleOrNull()
}
