/*
 * Converts a nullable GeoCoord list to JSON text for a Room column and back, with explicit
 * nullable-list serializers on the default kotlinx Json; a null list is written as the JSON
 * literal null.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import ru.beltarel.agrohistory.obj.GeoCoord

@ProvidedTypeConverter
class ShapeAsListToJsonConverter {
    /** Shape as Json converters **/
    @TypeConverter
    inline fun shapeToString(shape: List<GeoCoord>?): String = Json.encodeToString(serializer<List<GeoCoord>?>(), shape)
    @TypeConverter
    inline fun stringToShape(shapeStr: String?): List<GeoCoord>? = Json.decodeFromString(serializer<List<GeoCoord>?>(), shapeStr ?: "")
}
