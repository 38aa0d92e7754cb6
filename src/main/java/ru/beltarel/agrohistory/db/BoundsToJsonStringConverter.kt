/*
 * Room converter that stores LatLngBounds in the JSON form produced by Cropfield.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

import com.google.android.gms.maps.model.LatLngBounds

import ru.beltarel.agrohistory.obj.Cropfield

class BoundsToJsonStringConverter {
    @TypeConverter
    fun boundsToString(bounds: LatLngBounds?): String? = Cropfield.saveBoundsToJson(bounds)

    @TypeConverter
    fun stringToBounds(boundsStr: String?): LatLngBounds? {
        // Only the first two points are used, as southwest and northeast. With fewer than two
        // points the bounds read back as null.
        val lngs = Cropfield.jsonToLatLngArray(boundsStr)
        return if (lngs.size >= 2) {
            LatLngBounds(lngs[0], lngs[1])
        } else {
            null
        }
    }
}
