/*
 * Nullable Room converter between Double and Int.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class DoubleToIntConverterNullable {
    @TypeConverter
    fun doubleToInt(value: Double?): Int? = value?.toInt()

    @TypeConverter
    fun intToDouble(value: Int?): Double? = value?.toDouble()
}
