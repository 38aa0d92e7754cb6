package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

class ListToStringAdvancedConverterNullable {
    @TypeConverter
    fun listToString(value: List<String>?): String {
        return value?.joinToString(separator = "|~|") ?: ""
    }

    @TypeConverter
    fun stringToList(value: String?): List<String> {
        // Null and an empty list both store "", which reads back as an empty list.
        return if (value.isNullOrEmpty()) emptyList() else value.split("|~|")
    }
}
