/*
 * Stores a nullable GeoCoordWithId list as JSON by copying each point into a plain GeoCoord, so
 * only latitude and longitude are written.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.GeoCoordWithId

@ProvidedTypeConverter
class ShapeAsListWithIdToJsonConverter {
    /** Shape as Json converters **/
    @TypeConverter
    inline fun shapeToString(shape: List<GeoCoordWithId>?): String = Json.encodeToString(serializer<List<GeoCoord>?>(), shape?.map{GeoCoord(it.latitude, it.longitude)})
    /**
     * Decoding uses the GeoCoordWithId serializer on text that carries no id field.
     */
    @TypeConverter
    inline fun stringToShape(shapeStr: String?): List<GeoCoordWithId>? = Json.decodeFromString(serializer<List<GeoCoordWithId>?>(), shapeStr ?: "")
}
