/*
 * Room converter that stores a CharSequence as its plain String text.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class CharSequenceToStringConverter {
    @TypeConverter
    fun charSequenceToString(value: CharSequence): String = value.toString()

    @TypeConverter
    fun stringToCharSequence(value: String): CharSequence = value
}
