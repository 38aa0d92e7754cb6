/*
 * Lets Room store a polygon, an ArrayList of GeoCoord arrays, as text; Cropfield's save and load
 * helpers define the format and must stay inverse.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GeoCoord

@ProvidedTypeConverter
class PolygonConverter {
    @TypeConverter
    fun polygonToString(polygon: ArrayList<Array<GeoCoord>>): String {
        return Cropfield.savePolygonToDbString(polygon)
    }
    @TypeConverter
    fun stringToPolygon(polygonStr: String): ArrayList<Array<GeoCoord>>{
        return Cropfield.loadPolygonFromDb(polygonStr)
    }
}
