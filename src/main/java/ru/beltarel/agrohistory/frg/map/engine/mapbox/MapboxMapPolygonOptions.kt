/*
 * Builds Mapbox polygon annotation options by writing each setting straight into the wrapped
 * native options. Points are kept in one mutable outer ring, which is passed to the native options
 * again after every addition. Stroke width, clickable and geodesic are accepted for chaining but
 * have no effect.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationOptions
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.obj.GeoCoord

class MapboxMapPolygonOptions(
    internal val nativeOptions: PolygonAnnotationOptions
    ) : MapPolygonOptions {

    /**
     * A single ring and no holes; every added point goes into index 0.
     */
    private val points = listOf(mutableListOf<Point>())

    init {
        // Set at construction so the options hold a ring even if no points are ever added.
        nativeOptions.withPoints(points)
    }

    override var id: String = ""

    override fun add(point: GeoCoord): MapPolygonOptions {
        points[0].add(point.toPoint())
        // Passed again after each change so the native options pick up the updated list.
        nativeOptions.withPoints(points)
        return this
    }

    override fun addAll(points: Collection<GeoCoord>): MapPolygonOptions {
        this.points[0].addAll(points.map(GeoCoord::toPoint))
        nativeOptions.withPoints(this.points)
        return this
    }

    override fun strokeColor(color: Int): MapPolygonOptions {
        // The stroke color is applied as the fill outline color
        nativeOptions.withFillOutlineColor(color)
        return this
    }

    override fun fillColor(color: Int): MapPolygonOptions {
        nativeOptions.withFillColor(color)
        return this
    }

    override fun strokeWidth(width: Double): MapPolygonOptions {
        // No-op
        return this
    }

    override fun clickable(clickable: Boolean): MapPolygonOptions {
        // No-op
        return this
    }

    override fun geodesic(geodesic: Boolean): MapPolygonOptions {
        // No-op
        return this
    }

    override fun zIndex(zIndex: Double): MapPolygonOptions {
        // The z-index becomes the fill sort key, which decides how overlapping polygons are
        // layered.
        nativeOptions.withFillSortKey(zIndex)
        return this
    }
}
