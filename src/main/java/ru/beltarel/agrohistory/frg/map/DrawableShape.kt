/*
 * Models a map shape parsed from a GeoJSON Feature into nested lists of rings, and derives bounds,
 * a label point and a padded tile bounding box from it. Subclasses supply the raw `geojsonStr` and
 * storage for `multipolygon`, `centerPoint` and `boundariesList`, then call `parseGeojsonStr` to
 * fill them. The derived values are lazily cached and read only what parsing stored: `mapBoxBBox`,
 * `mapBoxBBoxStr`, `mapImageFile` and `titleBitmap`. The protected helpers project `GeoCoord`
 * rings into pixel points and draw closed paths. `preparePainters` configures the fill and stroke
 * `Paint`s from a variety's style codes before drawing.
 */
package ru.beltarel.agrohistory.frg.map

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader

import androidx.appcompat.content.res.AppCompatResources
import androidx.room.Ignore
import androidx.core.graphics.drawable.toBitmap

import com.github.nyukhalov.polylabel.Polylabel
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.geometry.Point
import com.mapbox.services.commons.geojson.Polygon
import com.mapbox.services.commons.models.Position

import java.io.File

import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONObject

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.GardeningVarietyWithColor
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.colorWithTransparency

abstract class DrawableShape {

    companion object {
        const val FIELD_MEDIA_SUBFOLDER = "field"
    }

    /**
     * Room skips this field. It holds the label bitmap that `titleBitmap` builds on first read.
     */
    @Ignore private var titleBitmapCache : Bitmap? = null

    abstract var widthInMeters: Float
    abstract var heightInMeters: Float
    abstract fun drawShape(
        canvas: Canvas, fillPaint: Paint?, strokePaint: Paint?,
        holePaint: Paint?, scale: Int, offsetX: Int, offsetY: Int, isSeedBitmap: Boolean = false
    )
    abstract val shapeBitmap: Bitmap?

    abstract val title: CharSequence
    abstract val subtitle: CharSequence
    abstract val guid: String
    protected abstract var geojsonStr: String
    /**
     * Outer list is polygons, each polygon is a list of rings, and each ring is an array of
     * points. Ring 0 is treated as the outline and any further rings as holes.
     */
    abstract var multipolygon: ArrayList<ArrayList<Array<GeoCoord>>>
    protected abstract var centerPoint: LatLng?
    abstract var boundariesList: MutableList<LatLngBounds>

    /**
     * Both lazy values are computed once from `totalBoundaries` on first access. Boundaries added
     * after that are not reflected, so parsing must run before either is read.
     */
    val mapBoxBBoxStr: String? by lazy { this.getMapBoxBBoxStrImpl() }
    val mapBoxBBox: LatLngBounds? by lazy { this.getMapBoxBBoxImpl() }

    /**
     * The file name joins the guid and the padded bbox string, so a different extent gives a
     * different file. It is null when the shape has no boundaries.
     */
    val mapImageFile: File? by lazy {
        mapBoxBBoxStr?.let {
            File(AgrohistoryApp.getImagesFolder(FIELD_MEDIA_SUBFOLDER), "${guid}_$it.jpg")
        }
    }

    open fun getBoundaries(): List<LatLngBounds> {
            return boundariesList
        }

    /**
     * Each polygon contributes its ring count minus one, and an empty polygon contributes nothing.
     * For example, polygons with 3 rings and 1 ring give 2 holes.
     */
    open val holesCount: Int
        get() {
            var result = 0
            multipolygon.forEach {
                result += if (it.isEmpty()) 0 else it.size - 1
            }
            return result
        }

    open val titlePosition: LatLng?
        get() {
            return centerPoint
        }

    /**
     * Appends one polygon even when none of its rings are arrays, so an empty polygon can be added
     * here and is pruned later by the caller.
     */
    private fun parsePolygonJson(polygonJson: JSONArray?) {
        if (polygonJson != null) {
            val polygon = ArrayList<Array<GeoCoord>>()
            for (polygonPart in 0 until polygonJson.length()) {
                val polygonPartJson = polygonJson.optJSONArray(polygonPart)
                if (polygonPartJson != null) {
                    polygon.add(shapeFromGeoJson(polygonPartJson))
                }
            }
            multipolygon.add(polygon)
        }
    }

    /**
     * Expects a GeoJSON Feature whose geometry is a Polygon or MultiPolygon. Any other type leaves
     * `multipolygon` empty. An empty string skips parsing and leaves the center unset. Malformed
     * JSON makes the `JSONObject` constructor throw. `boundariesList` is appended to, not cleared.
     */
    protected fun parseGeojsonStr() {
        multipolygon = ArrayList()
        if (geojsonStr.isNotEmpty()) {
            val data = JSONObject(geojsonStr)
            val multipolygonType = data.optJSONObject("geometry")?.optString("type")
            val coordinates = data.optJSONObject("geometry")?.optJSONArray("coordinates")
            if (coordinates != null) {
                if (multipolygonType == "Polygon") parsePolygonJson(coordinates)
                else if (multipolygonType == "MultiPolygon") {
                    for (i in 0 until coordinates.length()) {
                        parsePolygonJson(coordinates.optJSONArray(i))
                    }
                }
            }
            // Dropping ring-less polygons keeps the later `shape[0]` and `multipolygon[0]`
            // accesses in range.
            multipolygon.retainAll { it.isNotEmpty() }
            // With one polygon, the bounds come only from the Feature's 4-number bbox, and the
            // center is the polylabel point of all its rings. Otherwise, each polygon's outline
            // gives its own bounds, and the center is the middle of their union.
            if (multipolygon.size == 1) {
                val bb = data.optJSONArray("bbox")
                if (bb != null && bb.length() == 4) {
                    boundariesList.add(parseBoundingBox(bb))
                }
                centerPoint = getCenter(multipolygon[0])
            } else {
                multipolygon.forEach { shape ->
                    val shapeBoundaries = getShapeBoundaries(shape[0])
                    shapeBoundaries?.let {  boundariesList.add(it) }
                }
                centerPoint = totalBoundaries?.center
            }
        }
    }

    /**
     * GeoJSON bbox order is minLng, minLat, maxLng, maxLat. The first `LatLng` built here is
     * therefore the southwest corner, and it is passed first as `LatLngBounds` requires. For
     * example, [30.1, 59.8, 30.5, 60.0] gives southwest (59.8, 30.1) and northeast (60.0, 30.5).
     */
    private fun parseBoundingBox(coordinates: JSONArray): LatLngBounds {
        val ne = LatLng(coordinates.getDouble(1), coordinates.getDouble(0))
        val sw = LatLng(coordinates.getDouble(3), coordinates.getDouble(2))
        return LatLngBounds(ne, sw)
    }

    /**
     * `shape` must be non-empty, because `first()` and `last()` throw on an empty list.
     */
    protected fun drawImpl(shape: List<Point>, canvas: Canvas, paint: Paint) {
        val path = Path()
        var isFirst = true
        shape.forEach {
            if (isFirst) {
                path.moveTo(it.x.toFloat(), it.y.toFloat())
                isFirst = false
            } else {
                path.lineTo(it.x.toFloat(), it.y.toFloat())
            }
        }
        // Adds a closing segment back to the start unless the last point already equals the first.
        if (shape.last() != shape.first()) {
            val first = shape.first()
            path.lineTo(first.x.toFloat(), first.y.toFloat())
        }
        canvas.drawPath(path, paint)
    }

    /**
     * Each point is projected with `GeoCoord.toPixel` at `scale` and then shifted by the offsets,
     * so that points land in the canvas's local coordinates.
     */
    protected fun draw(
        shape: Array<GeoCoord>, canvas: Canvas, paint: Paint, scale: Int,
        offsetX: Int, offsetY: Int
    ) {
        val points = ArrayList<Point>(shape.size)
        shape.forEach {
            val point = it.toPixel(scale)
            points.add(Point(point.x - offsetX, point.y - offsetY))
        }
        drawImpl(points, canvas, paint)
    }

    /**
     * GeoJSON positions are [lng, lat], so they are swapped into `GeoCoord(lat, lng)`. For
     * example, [37.6, 55.7] becomes latitude 55.7 and longitude 37.6. Positions without exactly
     * two numbers, such as ones carrying altitude, are skipped.
     */
    protected fun shapeFromGeoJson(shape: JSONArray): Array<GeoCoord> {
        val result = ArrayList<GeoCoord>()
        for (j in 0 until shape.length()) {
            val geoPoint = shape.optJSONArray(j)
            if (geoPoint != null && geoPoint.length() == 2) {
                val pointLng = geoPoint.getDouble(0)
                val pointLat = geoPoint.getDouble(1)
                result.add(GeoCoord(pointLat, pointLng))
            }
        }
        return result.toTypedArray()
    }

    /**
     * `LatLngBounds.Builder.build()` throws when no point was included. The exception is reported
     * and the result is null, so an empty ring yields no bounds.
     */
    protected fun getShapeBoundaries(shape: Array<GeoCoord>): LatLngBounds? {
        val builder = LatLngBounds.Builder()
        shape.forEach {
            builder.include(LatLng(it.latitude, it.longitude))
        }
        var result: LatLngBounds? = null
        try {
            result = builder.build()
        } catch (ex : Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Recomputed on every read as the union of all entries from `getBoundaries()`. It is null when
     * the list is empty.
     */
    val totalBoundaries: LatLngBounds?
        get() {
            var result: LatLngBounds? = null
            val boundaries = getBoundaries()
            if (boundaries.isNotEmpty()) {
                result = LatLngBounds(boundaries.first().southwest, boundaries.first().northeast)
                for (i in 1 until boundaries.size) {
                    result = result!!.including(boundaries[i].southwest)
                        .including(boundaries[i].northeast)
                }
            }
            return result
        }

    /**
     * Finds the pole of inaccessibility with precision 1.0 in coordinate units (degrees). This
     * point lies inside the outline and away from holes, unlike a bounding-box center. Any library
     * failure is reported and yields null.
     */
    protected fun getCenter(shapes: List<Array<GeoCoord>>?): LatLng? {
        var result: LatLng? = null
        if (!shapes.isNullOrEmpty()) {
            try {
                val coordinates = ArrayList<List<Position>>()
                shapes.forEach { shape ->
                    val points = ArrayList<Position>()
                    shape.forEach { point ->
                        points.add(Position.fromCoordinates(point.longitude, point.latitude))
                    }
                    coordinates.add(points)
                }
                val poly = Polylabel.polylabel(Polygon.fromCoordinates(coordinates), 1.0)
                result = LatLng(poly.coordinates.latitude, poly.coordinates.longitude)
            } catch (ex : Exception) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
        return result
    }

    protected fun preparePainters(
        variety: GardeningVarietyWithColor, fillPaint: Paint?, strokePaint: Paint?
    ) {
        fillPaint?.apply {
            color = colorWithTransparency(
                variety.areaColor, variety.areaTransparent
            )
            if (variety.areaStyle == 1) {
                // `mutate()` gives this drawable its own state, so tinting it does not recolor
                // other users of the same resource.
                val drawable =
                    AppCompatResources.getDrawable(AgrohistoryApp.context, R.drawable.ic_hatch)
                        ?.mutate()
                drawable?.setTint(color)
                val bitmap = drawable?.toBitmap()
                // The tinted hatch is tiled in both directions as the fill shader. Style codes
                // other than 1 clear any shader left from an earlier call.
                shader = bitmap?.let { BitmapShader(it, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) }
            } else {
                shader = null
            }
        }
        strokePaint?.apply {
            // Forcing the alpha byte to 0xFF makes the outline fully opaque whatever alpha
            // `lineColor` carries. Width is doubled, so a `lineWidth` of 1.5 strokes 3 px.
            color = 0xFF000000.toInt() or variety.lineColor
            strokeWidth = variety.lineWidth * 2f
            pathEffect = when (variety.lineStyle) {
                // Style 1 draws 15 px dashes with 15 px gaps. Style 2 draws a dash-dot pattern (15
                // on, 3 off, 3 on, 3 off). Any other code draws a solid line.
                1 -> DashPathEffect(floatArrayOf(15f, 15f), 0f)
                2 -> DashPathEffect(floatArrayOf(15f, 3f, 3f, 3f), 0f)
                else -> null
            }
        }
    }

    /**
     * `width` and `height` are the spans of `boundaries` in degrees, and they scale linearly to
     * the bitmap size. X counts from the west edge and y downward from the north edge. For
     * example, west edge 30.0, width 0.5 and `bitmapWidth` 1000 map longitude 30.25 to x 500. Null
     * boundaries give an empty list.
     */
    protected fun shapeToPoints(
        boundaries: LatLngBounds?, shape: Array<GeoCoord>, bitmapWidth: Int, bitmapHeight: Int,
        width: Double, height: Double
    ): List<Point> {
        val points = ArrayList<Point>()
        boundaries?.let {
            val ratioX = bitmapWidth / width
            val ratioY = bitmapHeight / height
            shape.forEach { point ->
                val x = (point.longitude - it.southwest.longitude) * ratioX
                val y = (it.northeast.latitude - point.latitude) * ratioY
                points.add(Point(x, y))
            }
        }
        return points
    }

    fun shapesToLatLng() : List<List<List<LatLng>>> {
        return multipolygon.map { polygonWithHoles ->
            polygonWithHoles.map { polygon ->
                polygon.map { LatLng(it.latitude, it.longitude) }
            }
        }
    }

    private fun getMapBoxBBoxStrImpl(): String? {
        return getMapBoxBBoxImpl()?.let {
            "${it.southwest.longitude},${it.southwest.latitude}," +
                    "${it.northeast.longitude},${it.northeast.latitude}"
        }
    }

    /**
     * Pads the total bounds by half their span on every side. Latitudes 55.0 to 55.2 become 54.9
     * to 55.3, doubling each dimension.
     */
    private fun getMapBoxBBoxImpl() : LatLngBounds? {
        return totalBoundaries?.let { boundaries ->
            val latAdd = abs(boundaries.northeast.latitude - boundaries.southwest.latitude) / 2
            val lngAdd = abs(boundaries.northeast.longitude - boundaries.southwest.longitude) / 2
            val southwest = LatLng(boundaries.southwest.latitude - latAdd,
                boundaries.southwest.longitude - lngAdd)
            val northeast = LatLng(boundaries.northeast.latitude + latAdd,
                boundaries.northeast.longitude + lngAdd)
            LatLngBounds.Builder().include(southwest).include(northeast).build()
        }
    }

    /**
     * Built once through the map manager's icon factory. Later changes to `title` or `subtitle` do
     * not refresh it.
     */
    val titleBitmap: Bitmap? get() {
        if (titleBitmapCache == null) {
            titleBitmapCache = AgrohistoryApp.mapManager.iconFactory.makeIcon(title, subtitle)
        }
        return titleBitmapCache
    }
}
