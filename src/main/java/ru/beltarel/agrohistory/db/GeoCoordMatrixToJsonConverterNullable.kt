/*
 * Keeps a nullable matrix of GeoCoord in one column as a JSON string. A null matrix is stored as a
 * null column value and reads back as null.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import ru.beltarel.agrohistory.obj.GeoCoord
import kotlin.reflect.typeOf

class GeoCoordMatrixToJsonConverterNullable {
    @TypeConverter
    fun matrixToString(matrix: Array<Array<GeoCoord>>?): String? {
        return matrix?.let { Json.encodeToString(serializer(typeOf<Array<Array<GeoCoord>>>()), it) }
    }

    @Suppress("UNCHECKED_CAST")
    @TypeConverter
    fun stringToMatrix(matrixJsonStr: String?): Array<Array<GeoCoord>>? {
        // A null column returns null without parsing; otherwise the decoder is built for a
        // nullable matrix, so the JSON text null also decodes to null.
        return if (matrixJsonStr == null) null else {
            Json.decodeFromString(serializer(typeOf<Array<Array<GeoCoord>>?>()), matrixJsonStr) as Array<Array<GeoCoord>>?
        }
    }
}
