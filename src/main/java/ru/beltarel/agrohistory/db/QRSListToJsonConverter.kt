/*
 * Keeps a string list in a nullable column as a Gson JSON array.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter

@ProvidedTypeConverter
class QRSListToJsonConverter {
    @TypeConverter
    fun jsonToQRSList(value: String?): List<String>     {
        return if (!value.isNullOrEmpty()) com.google.gson.GsonBuilder().create().fromJson(value , Array<String>::class.java).toList()
        else ArrayList()
    }
    @TypeConverter
    fun listToJson(value: List<String>?) : String? {
        // Empty or null lists become SQL null, which jsonToQRSList reads back as an empty list.
        return if (!value.isNullOrEmpty()) com.google.gson.GsonBuilder().create().toJson(value) else null
    }
}
