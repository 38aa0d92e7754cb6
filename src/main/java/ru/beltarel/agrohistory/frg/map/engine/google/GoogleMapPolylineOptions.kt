/*
 * Adapts the engine-neutral polyline builder onto a Google Maps PolylineOptions, forwarding each
 * setting to the wrapped native builder and returning itself so calls can be chained. Points are
 * converted from GeoCoord to LatLng as they are added, and Double widths and z-indexes are
 * narrowed to Float.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.PolylineOptions
import ru.beltarel.agrohistory.frg.map.engine.MapPolylineOptions
import ru.beltarel.agrohistory.obj.GeoCoord

class GoogleMapPolylineOptions(
    internal val nativeOptions: PolylineOptions
) : MapPolylineOptions {

    /**
     * Kept only on this wrapper; nothing here copies it into nativeOptions.
     */
    override var id: String = ""

    override fun id(id: String): MapPolylineOptions {
        return super.id(id)
    }

    override fun add(point: GeoCoord): MapPolylineOptions {
        nativeOptions.add(point.toLatLng())
        return this
    }

    override fun addAll(points: Collection<GeoCoord>): MapPolylineOptions {
        // The whole collection is converted before being handed over; an empty collection adds no
        // points.
        nativeOptions.addAll(points.map { it.toLatLng() })
        return this
    }

    override fun color(color: Int): MapPolylineOptions {
        nativeOptions.color(color)
        return this
    }

    override fun width(width: Double): MapPolylineOptions {
        nativeOptions.width(width.toFloat())
        return this
    }

    override fun draggable(draggable: Boolean): MapPolylineOptions {
        return this
    }

    override fun clickable(clickable: Boolean): MapPolylineOptions {
        nativeOptions.clickable(clickable)
        return this
    }

    override fun geodesic(geodesic: Boolean): MapPolylineOptions {
        nativeOptions.geodesic(geodesic)
        return this
    }

    override fun zIndex(zIndex: Double): MapPolylineOptions {
        nativeOptions.zIndex(zIndex.toFloat())
        return this
    }

    override fun dashed(dashed: Boolean): MapPolylineOptions {
        if (dashed)
            // The pattern starts with a 10-pixel gap, then a 30-pixel dash, and repeats along the
            // line.
            nativeOptions.pattern(listOf(Gap(10f), Dash(30f)))
        else
            nativeOptions.pattern(null)
        return this
    }
}
