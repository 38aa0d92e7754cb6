/*
 * Stores one nullable LatLng by reusing Cropfield's JSON helpers for LatLng arrays, wrapping the
 * point in a one-element array.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter
import com.google.android.gms.maps.model.LatLng
import ru.beltarel.agrohistory.obj.Cropfield

class LatLngConverter {
    @TypeConverter
    fun latLngToString(coord: LatLng?): String {
        return Cropfield.saveLatLngToJson(arrayOf(coord))
    }

    @TypeConverter
    fun stringToLatLng(latLngStr: String?): LatLng? {
        // An empty parsed array maps to null; otherwise only the first point is used.
        val lngs = Cropfield.jsonToLatLngArray(latLngStr)
        return if (lngs.isEmpty()) {
            null
        } else {
            lngs[0]
        }
    }
}
