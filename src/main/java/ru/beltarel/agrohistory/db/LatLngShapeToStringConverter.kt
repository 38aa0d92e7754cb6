package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter
import com.google.android.gms.maps.model.LatLng

class LatLngShapeToStringConverter {
    @TypeConverter
    fun latLngShapeToString(shape: List<LatLng>): String {
        // E.g. points (1,2) and (3,4) become "1.0,2.0,,3.0,4.0,".
        return shape.joinToString(",", transform = { "${it.latitude},${it.longitude}," } )
    }

    @TypeConverter
    fun stringToLatLngShape(shapeStr: String): List<LatLng> {
        // Each point ends with a comma and points are joined with a comma, so empty tokens are skipped
        val strs = shapeStr.split(",").filter { it.isNotEmpty() }
        val result = ArrayList<LatLng>(strs.size / 2)
        // Stops at size - 2, so an unpaired last value is ignored.
        for (i in 0 .. strs.size - 2 step 2) {
            result.add(LatLng(strs[i].toDouble(), strs[i + 1].toDouble()))
        }
        return result
    }
}
