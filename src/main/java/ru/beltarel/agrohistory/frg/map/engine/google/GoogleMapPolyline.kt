/*
 * Wraps a Google Maps Polyline as MapPolyline: color is set directly, and points are converted
 * between GeoCoord and LatLng on every read and write.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import com.google.android.gms.maps.model.Polyline

import ru.beltarel.agrohistory.frg.map.engine.MapPolyline
import ru.beltarel.agrohistory.obj.GeoCoord

internal class GoogleMapPolyline(
    id: String,
    internal val nativePolyline: Polyline
) : MapPolyline(id) {

    override fun setColor(color: Int) {
        nativePolyline.color = color
    }

    override var points: List<GeoCoord>
        get() = nativePolyline.points.map { GeoCoord.fromLatLng(it) }
        set(points) {
            nativePolyline.points = points.map { it.toLatLng() }
        }
}
