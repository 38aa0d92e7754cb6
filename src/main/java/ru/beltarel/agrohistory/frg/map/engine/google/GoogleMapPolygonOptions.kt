/*
 * Collects polygon settings into a Google Maps PolygonOptions. Each call changes the wrapped
 * native options and returns this, so calls can be chained. The native options are exposed as
 * internal for use within the engine.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import com.google.android.gms.maps.model.PolygonOptions

import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.obj.GeoCoord

internal class GoogleMapPolygonOptions(internal val nativeOptions: PolygonOptions) :
    MapPolygonOptions {

    /**
     * The id is not part of the native options and defaults to empty, so callers must set it
     * themselves.
     */
    override var id: String = ""

    override fun add(point: GeoCoord): MapPolygonOptions {
        // Points build up in call order across add and addAll; nothing resets them.
        nativeOptions.add(point.toLatLng())
        return this
    }

    override fun addAll(points: Collection<GeoCoord>): MapPolygonOptions {
        nativeOptions.addAll(points.map { it.toLatLng() })
        return this
    }

    override fun strokeColor(color: Int): MapPolygonOptions {
        nativeOptions.strokeColor(color)
        return this
    }

    override fun fillColor(color: Int): MapPolygonOptions {
        nativeOptions.fillColor(color)
        return this
    }

    override fun strokeWidth(width: Double): MapPolygonOptions {
        // The SDK takes Float, so the Double is narrowed, and precision beyond about seven
        // significant digits is lost.
        nativeOptions.strokeWidth(width.toFloat())
        return this
    }

    override fun clickable(clickable: Boolean): MapPolygonOptions {
        nativeOptions.clickable(clickable)
        return this
    }

    override fun geodesic(geodesic: Boolean): MapPolygonOptions {
        nativeOptions.geodesic(geodesic)
        return this
    }

    override fun zIndex(zIndex: Double): MapPolygonOptions {
        // Narrowed to Float like the stroke width.
        nativeOptions.zIndex(zIndex.toFloat())
        return this
    }

}
