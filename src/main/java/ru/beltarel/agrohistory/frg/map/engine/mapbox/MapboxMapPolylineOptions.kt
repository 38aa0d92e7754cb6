/*
 * Builds Mapbox polyline annotation options through the engine-neutral MapPolylineOptions fluent
 * interface, and every setter returns this so calls can be chained. Points collect in a private
 * list that is handed to the native options again after every addition. Every line starts with
 * round joins.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions

import ru.beltarel.agrohistory.frg.map.engine.MapPolylineOptions
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.U

class MapboxMapPolylineOptions(internal val nativeOptions: PolylineAnnotationOptions) : MapPolylineOptions {
    /**
     * Backing list for the native points; add and addAll append rather than replace, so calling
     * both builds one combined path.
     */
    private val points = mutableListOf<Point>()

    override var id: String = ""

    init {
        nativeOptions.withPoints(points)
        nativeOptions.withLineJoin(LineJoin.ROUND)
    }

    override fun add(point: GeoCoord): MapPolylineOptions {
        points.add(point.toPoint())
        nativeOptions.withPoints(points)
        return this
    }

    override fun addAll(points: Collection<GeoCoord>): MapPolylineOptions {
        this.points.addAll(points.map { it.toPoint() })
        nativeOptions.withPoints(this.points)
        return this
    }

    override fun color(color: Int): MapPolylineOptions {
        nativeOptions.withLineColor(color)
        return this
    }

    override fun width(width: Double): MapPolylineOptions {
        // The incoming width passes through U.px2dp before it becomes the Mapbox line width.
        nativeOptions.withLineWidth(U.px2dp(width.toFloat()).toDouble())
        return this
    }

    override fun draggable(draggable: Boolean): MapPolylineOptions {
        nativeOptions.withDraggable(draggable)
        return this
    }

    /**
     * clickable, geodesic and dashed only return this and leave the native options unchanged.
     */
    override fun clickable(clickable: Boolean): MapPolylineOptions = this

    override fun geodesic(geodesic: Boolean): MapPolylineOptions = this

    override fun zIndex(zIndex: Double): MapPolylineOptions {
        // zIndex becomes the Mapbox line sort key, which orders overlapping annotations.
        nativeOptions.withLineSortKey(zIndex)
        return this
    }

    override fun dashed(dashed: Boolean): MapPolylineOptions = this
}
