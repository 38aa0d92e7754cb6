/*
 * Stores map bounds as four comma-separated numbers: southwest latitude and longitude, then
 * northeast latitude and longitude.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class LatLngBoundsToStringConverter {
    @TypeConverter
    fun boundsToString(value: LatLngBounds): String {
        return "${value.southwest.latitude},${value.southwest.longitude},${value.northeast.latitude},${value.northeast.longitude}"
    }

    @TypeConverter
    fun stringToBounds(value: String): LatLngBounds {
        // Expects exactly that order; "1.0,2.0,3.0,4.0" gives southwest (1.0, 2.0) and northeast
        // (3.0, 4.0), and fewer than four parts throws.
        val strSplit = value.split(",")
        return LatLngBounds(
            LatLng(strSplit[0].toDouble(), strSplit[1].toDouble()),
            LatLng(strSplit[2].toDouble(), strSplit[3].toDouble())
        )
    }
}
