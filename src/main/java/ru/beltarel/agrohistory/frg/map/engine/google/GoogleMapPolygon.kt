/*
 * Wraps a Google Maps Polygon as the app's MapPolygon, passing each setter straight to the native
 * polygon and turning GeoCoord points into LatLng.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import com.google.android.gms.maps.model.Polygon

import ru.beltarel.agrohistory.frg.map.engine.MapPolygon
import ru.beltarel.agrohistory.obj.GeoCoord

internal class GoogleMapPolygon(
    id: String,
    internal val nativePolygon: Polygon
) : MapPolygon(id) {

    override fun setStrokeColor(color: Int) {
        nativePolygon.strokeColor = color
    }

    override fun setFillColor(color: Int) {
        nativePolygon.fillColor = color
    }

    override fun setPoints(points: List<GeoCoord>) {
        // Replaces the whole outline at once rather than appending to it.
        nativePolygon.points = points.map { it.toLatLng() }
    }

    override fun setVisibility(visible: Boolean) {
        nativePolygon.isVisible = visible
    }
}
