// Stand-in for com.mapbox.maps.plugin.annotation.generated (Mapbox Maps SDK v10, not served by the registry):
// point, polyline and polygon annotations, their options and managers. Only the members the app calls.
package com.mapbox.maps.plugin.annotation.generated

import android.graphics.Bitmap
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.plugin.annotation.Annotation
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

// ---- points ----

class PointAnnotation internal constructor(id: Long, var point: Point) : Annotation<Point>(id) {
    override val geometry: Point get() = point
    var iconImageBitmap: Bitmap? = null
    var iconAnchor: IconAnchor? = null
    var symbolSortKey: Double? = null
    var iconOpacity: Double? = null
    var iconRotate: Double? = null
}

class PointAnnotationOptions {
    private var point: Point? = null
    private var draggable: Boolean? = null
    var iconImageBitmap: Bitmap? = null
        private set
    var iconAnchor: IconAnchor? = null
        private set
    var symbolSortKey: Double? = null
        private set
    var iconOpacity: Double? = null
        private set
    var iconRotate: Double? = null
        private set

    fun withPoint(point: Point) = apply { this.point = point }
    fun withDraggable(draggable: Boolean) = apply { this.draggable = draggable }
    fun withIconImage(bitmap: Bitmap) = apply { iconImageBitmap = bitmap }
    fun withIconAnchor(anchor: IconAnchor) = apply { iconAnchor = anchor }
    fun withSymbolSortKey(key: Double) = apply { symbolSortKey = key }
    fun withIconOpacity(opacity: Double) = apply { iconOpacity = opacity }
    fun withIconRotate(rotate: Double) = apply { iconRotate = rotate }

    fun getPoint(): Point? = point
    fun getDraggable(): Boolean = draggable ?: false

    /**
     * A missing point becomes (0, 0) in this stub, whereas Mapbox's build throws a
     * MapboxAnnotationException because the geometry is required.
     */
    internal fun build(id: Long) = PointAnnotation(id, point ?: Point.fromLngLat(0.0, 0.0)).also {
        it.isDraggable = getDraggable()
        it.iconImageBitmap = iconImageBitmap
        it.iconAnchor = iconAnchor
        it.symbolSortKey = symbolSortKey
        it.iconOpacity = iconOpacity
        it.iconRotate = iconRotate
    }
}

interface OnPointAnnotationClickListener {
    fun onAnnotationClick(annotation: PointAnnotation): Boolean
}

interface OnPointAnnotationDragListener {
    fun onAnnotationDragStarted(annotation: Annotation<*>)
    fun onAnnotationDrag(annotation: Annotation<*>)
    fun onAnnotationDragFinished(annotation: Annotation<*>)
}

class PointAnnotationManager internal constructor(private val plugin: AnnotationPlugin, config: AnnotationConfig?) :
    AnnotationManager<Point, PointAnnotation, OnPointAnnotationClickListener>(config) {
    /**
     * These listeners are kept but never called, since this stub has no drag handling; Mapbox
     * calls them while the user drags a draggable annotation.
     */
    internal val dragListeners = ArrayList<OnPointAnnotationDragListener>()

    fun create(options: PointAnnotationOptions): PointAnnotation = added(options.build(++plugin.lastId))

    fun addDragListener(listener: OnPointAnnotationDragListener) {
        dragListeners.add(listener)
    }

    /** Delivers a tap on the annotation to the click listeners, until one consumes it. */
    fun performClick(annotation: PointAnnotation): Boolean = clickListeners.toList().any { it.onAnnotationClick(annotation) }
}

fun AnnotationPlugin.createPointAnnotationManager(config: AnnotationConfig? = null): PointAnnotationManager =
    register(PointAnnotationManager(this, config))

// ---- polylines ----

class PolylineAnnotation internal constructor(id: Long, var points: List<Point>) : Annotation<LineString>(id) {
    override val geometry: LineString get() = LineString.fromLngLats(points)
    var lineColorInt: Int? = null
        private set
    var lineWidth: Double? = null
    var lineSortKey: Double? = null

    fun setLineColorInt(color: Int?) {
        lineColorInt = color
    }
}

class PolylineAnnotationOptions {
    private var points: List<Point> = emptyList()
    private var lineJoin: LineJoin? = null
    private var lineColor: Int? = null
    private var lineWidth: Double? = null
    private var draggable = false
    private var lineSortKey: Double? = null

    fun withPoints(points: List<Point>) = apply { this.points = points.toList() }
    fun withLineJoin(lineJoin: LineJoin) = apply { this.lineJoin = lineJoin }
    fun withLineColor(color: Int) = apply { lineColor = color }
    fun withLineWidth(width: Double) = apply { lineWidth = width }
    fun withDraggable(draggable: Boolean) = apply { this.draggable = draggable }
    fun withLineSortKey(key: Double) = apply { lineSortKey = key }

    /**
     * The join set by withLineJoin is not passed to the annotation, and if withPoints was never
     * called the line is empty; Mapbox keeps the join and throws when the geometry is missing.
     */
    internal fun build(id: Long) = PolylineAnnotation(id, points).also {
        it.setLineColorInt(lineColor)
        it.lineWidth = lineWidth
        it.lineSortKey = lineSortKey
        it.isDraggable = draggable
    }
}

interface OnPolylineAnnotationClickListener {
    fun onAnnotationClick(annotation: PolylineAnnotation): Boolean
}

class PolylineAnnotationManager internal constructor(private val plugin: AnnotationPlugin, config: AnnotationConfig?) :
    AnnotationManager<LineString, PolylineAnnotation, OnPolylineAnnotationClickListener>(config) {
    fun create(options: PolylineAnnotationOptions): PolylineAnnotation = added(options.build(++plugin.lastId))
}

fun AnnotationPlugin.createPolylineAnnotationManager(config: AnnotationConfig? = null): PolylineAnnotationManager =
    register(PolylineAnnotationManager(this, config))

// ---- polygons ----

class PolygonAnnotation internal constructor(id: Long, var points: List<List<Point>>) : Annotation<Polygon>(id) {
    override val geometry: Polygon get() = Polygon.fromLngLats(points)
    var fillColorInt: Int? = null
    var fillOutlineColorInt: Int? = null
    var fillSortKey: Double? = null
}

class PolygonAnnotationOptions {
    private var points: List<List<Point>> = emptyList()
    private var fillColor: Int? = null
    private var fillOutlineColor: Int? = null
    private var fillSortKey: Double? = null

    fun withPoints(points: List<List<Point>>) = apply { this.points = points.map { it.toList() } }
    fun withFillColor(color: Int) = apply { fillColor = color }
    fun withFillOutlineColor(color: Int) = apply { fillOutlineColor = color }
    fun withFillSortKey(key: Double) = apply { fillSortKey = key }

    /**
     * If withPoints was never called, the polygon has no rings here, whereas Mapbox's build throws
     * when the geometry is missing.
     */
    internal fun build(id: Long) = PolygonAnnotation(id, points).also {
        it.fillColorInt = fillColor
        it.fillOutlineColorInt = fillOutlineColor
        it.fillSortKey = fillSortKey
    }
}

/**
 * Click listeners are typed Any in this stub; Mapbox's polygon manager takes
 * OnPolygonAnnotationClickListener.
 */
class PolygonAnnotationManager internal constructor(private val plugin: AnnotationPlugin, config: AnnotationConfig?) :
    AnnotationManager<Polygon, PolygonAnnotation, Any>(config) {
    fun create(options: PolygonAnnotationOptions): PolygonAnnotation = added(options.build(++plugin.lastId))
}

fun AnnotationPlugin.createPolygonAnnotationManager(config: AnnotationConfig? = null): PolygonAnnotationManager =
    register(PolygonAnnotationManager(this, config))
