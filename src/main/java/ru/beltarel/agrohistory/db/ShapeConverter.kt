/*
 * Lets Room store a shape, an array of GeoCoord, as text; Cropfield's saveShapeToDbString and
 * loadShapeFromDb define the format and must stay inverse.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GeoCoord

@ProvidedTypeConverter
class ShapeConverter {
    @TypeConverter
    fun shapeToString(shape: Array<GeoCoord>): String {
        return Cropfield.saveShapeToDbString(shape)
    }
    @TypeConverter
    fun stringToShape(shapeStr: String): Array<GeoCoord> {
        return Cropfield.loadShapeFromDb(shapeStr)
    }
}
