package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class ListToStringAdvancedConverterNullable {
    @TypeConverter
    fun listToString(value: List<String>?): String {
        return value?.joinToString(separator = "|~|") ?: ""
    }

    @TypeConverter
    fun stringToList(value: String?): List<String> {
        // Null and an empty list both store "", which reads back as one empty string.
        return value?.split("|~|") ?: emptyList()
    }
}
