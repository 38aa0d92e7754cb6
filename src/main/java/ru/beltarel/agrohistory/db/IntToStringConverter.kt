/*
 * Stores an Int as its decimal text.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class IntToStringConverter {
    @TypeConverter
    fun intToString(value: Int): String {
        return value.toString()
    }

    @TypeConverter
    fun stringToInt(value: String): Int {
        // Throws NumberFormatException when the stored text is not a valid Int.
        return value.toInt()
    }
}
