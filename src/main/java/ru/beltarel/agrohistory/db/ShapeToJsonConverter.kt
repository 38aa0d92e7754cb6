/*
 * Converts a nullable array of GeoCoordAsArray to JSON text for a Room column and back with the
 * default kotlinx Json, using serializers built from the reified array type.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import ru.beltarel.agrohistory.obj.GeoCoordAsArray

@ProvidedTypeConverter
class ShapeToJsonConverter {
    /** Shape as Json converters **/
    @TypeConverter
    inline fun shapeToString(shape: Array<GeoCoordAsArray>?): String = Json.encodeToString(serializer<Array<GeoCoordAsArray>?>(), shape)
    @TypeConverter
    inline fun stringToShape(shapeStr: String?): Array<GeoCoordAsArray>? = Json.decodeFromString(serializer<Array<GeoCoordAsArray>?>(), shapeStr ?: "")
}
