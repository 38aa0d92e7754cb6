// Stand-in for com.mapbox.maps of the Mapbox Maps SDK v10 (not served by the registry). Only the members the app
// calls. MapView is a plain FrameLayout; MapboxMap keeps the camera and the style (its sources and layers) and
// answers the style-loaded callback on the main looper. No renderer: screen coordinates come from a
// Web Mercator projection of the camera over the view's size; once the camera settles the raster sources of the
// style's layers are asked for the tiles in view, as the SDK does, and the tiles are not drawn.
package com.mapbox.maps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.ExpectedFactory
import com.mapbox.bindgen.Value
import com.mapbox.common.HttpRequest
import com.mapbox.common.HttpServiceFactory
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.StyleContract
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.sources.generated.RasterSource
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin
import com.mapbox.maps.viewannotation.ViewAnnotationManager
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.tan

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val mapboxMap = MapboxMap(this)
    val viewAnnotationManager = ViewAnnotationManager(this)
    internal val annotationPlugin = AnnotationPlugin()
    internal val gesturesPlugin = GesturesPlugin(mapboxMap)
    internal val locationComponentPlugin = LocationComponentPlugin()
    internal val scaleBarPlugin = ScaleBarPlugin()

    fun getMapboxMap(): MapboxMap = mapboxMap
}

fun interface Observer {
    fun notify(event: Event)
}

class Event(val type: String)

class ScreenCoordinate(val x: Double, val y: Double)

class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

class CoordinateBounds(val southwest: Point, val northeast: Point)

class LayerPosition(val above: String?, val below: String?, val at: Int?)

class Image(val width: Int, val height: Int, val data: ByteArray)

class RenderedQueryGeometry(val screenCoordinate: ScreenCoordinate)

class RenderedQueryOptions(val layerIds: List<String>?, val filter: Value?)

class QueriedFeature(val feature: Feature, val source: String)

class FeatureExtensionValue(val value: Value?)

class StyleObjectInfo(val id: String, val type: String)

class CameraState(val center: Point, val zoom: Double, val bearing: Double)

/**
 * Only center, zoom and bearing here; the SDK's CameraOptions also carries padding, anchor and
 * pitch.
 */
class CameraOptions private constructor(val center: Point?, val zoom: Double?, val bearing: Double?) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null
        private var bearing: Double? = null
        fun center(center: Point?) = apply { this.center = center }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun bearing(bearing: Double?) = apply { this.bearing = bearing }
        fun build() = CameraOptions(center, zoom, bearing)
    }
}

fun CameraState.toCameraOptions(): CameraOptions = CameraOptions.Builder().center(center).zoom(zoom).bearing(bearing).build()

enum class ViewAnnotationAnchor { BOTTOM }

class ViewAnnotationOptions private constructor(
    val geometry: com.mapbox.geojson.Geometry?, val associatedFeatureId: String?,
    val anchor: ViewAnnotationAnchor?, val selected: Boolean, val offsetY: Int?
) {
    class Builder {
        private var geometry: com.mapbox.geojson.Geometry? = null
        private var associatedFeatureId: String? = null
        private var anchor: ViewAnnotationAnchor? = null
        private var selected = false
        private var offsetY: Int? = null
        fun geometry(geometry: com.mapbox.geojson.Geometry?) = apply { this.geometry = geometry }
        fun associatedFeatureId(id: String?) = apply { associatedFeatureId = id }
        fun anchor(anchor: ViewAnnotationAnchor?) = apply { this.anchor = anchor }
        fun selected(selected: Boolean) = apply { this.selected = selected }
        fun offsetY(offsetY: Int?) = apply { this.offsetY = offsetY }
        fun build() = ViewAnnotationOptions(geometry, associatedFeatureId, anchor, selected, offsetY)
    }
}

/** A loaded style: the sources and layers the app added, in drawing order. */
class Style internal constructor(val styleURI: String) {
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    internal val sources = LinkedHashMap<String, Any>()
    internal val layers = ArrayList<StyleObjectInfo>()
    internal val layerObjects = HashMap<String, Any>()

    val styleLayers: List<StyleObjectInfo> get() = layers.toList()

    fun getStyleSource(sourceId: String): Any? = sources[sourceId]

    fun addStyleSource(sourceId: String, source: Any) {
        sources[sourceId] = source
    }

    fun addStyleLayer(layerId: String, type: String, layer: Any, position: LayerPosition?) {
        // An existing layer with the same id is replaced silently; the SDK instead returns an
        // error for a duplicate layer id.
        removeStyleLayer(layerId)
        val info = StyleObjectInfo(layerId, type)
        val index = when {
            position?.at != null -> min(max(position.at, 0), layers.size)
            position?.above != null -> layers.indexOfFirst { it.id == position.above }.let { if (it < 0) layers.size else it + 1 }
            position?.below != null -> layers.indexOfFirst { it.id == position.below }.let { if (it < 0) layers.size else it }
            else -> layers.size
        }
        layers.add(index, info)
        layerObjects[layerId] = layer
    }

    /**
     * Always gives a value, even for an id that is not in the style, whereas the SDK reports an
     * error for it.
     */
    fun removeStyleLayer(layerId: String): Expected<String, Nothing?> {
        layers.removeAll { it.id == layerId }
        layerObjects.remove(layerId)
        return ExpectedFactory.createValue(null)
    }

    fun removeStyleSource(sourceId: String): Expected<String, Nothing?> {
        sources.remove(sourceId)
        return ExpectedFactory.createValue(null)
    }
}

class MapboxMap internal constructor(private val mapView: MapView) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val cameraObservers = ArrayList<Observer>()
    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var zoom = 0.0
    private var bearing = 0.0
    private val settled = Runnable { requestTilesInView() }

    /** Null until a style has been loaded. */
    var style: Style? = null
        private set

    val cameraState: CameraState get() = CameraState(center, zoom, bearing)

    /** Loads the style: the sources and layers added so far stay; onStyleLoaded is called on the main looper. */
    @JvmOverloads
    fun loadStyle(styleExtension: StyleContract.StyleExtension, onStyleLoaded: Style.OnStyleLoaded? = null) {
        // Every source and layer of the old style is carried over, not just persistent layers; the
        // SDK drops non-persistent layers and runtime sources when a new style loads.
        val loaded = Style(styleExtension.styleUri).also { new ->
            style?.let { old ->
                new.sources.putAll(old.sources)
                new.layers.addAll(old.layers)
                new.layerObjects.putAll(old.layerObjects)
            }
        }
        style = loaded
        mainHandler.post { onStyleLoaded?.onStyleLoaded(loaded) }
    }

    fun setCamera(options: CameraOptions) {
        options.center?.let { center = it }
        options.zoom?.let { zoom = it }
        options.bearing?.let { bearing = it }
        val event = Event("camera-changed")
        cameraObservers.toList().forEach { it.notify(event) }
        // the camera has settled when the main looper runs out of camera changes
        mainHandler.removeCallbacks(settled)
        mainHandler.post(settled)
    }

    /**
     * Asks each raster source of the style's layers for its tiles (512 px, at the zoom rounded) that the view
     * shows, through the HTTP service as the SDK does; the answers are dropped.
     */
    private fun requestTilesInView() {
        val style = style ?: return
        val z = min(max(zoom.roundToInt(), 0), 22)
        val n = 1 shl z
        fun tile(m: Double) = min(max(floor(m * n).toInt(), 0), n - 1)
        val xs = tile(mercX(center.longitude()) - width / 2 / worldSize)..tile(mercX(center.longitude()) + width / 2 / worldSize)
        val ys = tile(mercY(center.latitude()) - height / 2 / worldSize)..tile(mercY(center.latitude()) + height / 2 / worldSize)
        val sources = style.layers.mapNotNull { (style.layerObjects[it.id] as? RasterLayer)?.sourceId }.distinct()
            .mapNotNull { style.sources[it] as? RasterSource }
        for (url in sources.flatMap { it.tileSet?.tiles.orEmpty() }) for (x in xs) for (y in ys)
            HttpServiceFactory.getInstance().request(HttpRequest(url.replace("{z}", "$z").replace("{x}", "$x").replace("{y}", "$y"))) {}
    }

    internal fun subscribeCameraChangeInternal(observer: Observer) {
        cameraObservers.add(observer)
    }

    internal fun unsubscribeCameraChangeInternal(observer: Observer) {
        cameraObservers.remove(observer)
    }

    private val width: Double get() = (if (mapView.width > 0) mapView.width else 1080).toDouble()
    private val height: Double get() = (if (mapView.height > 0) mapView.height else 1920).toDouble()
    private val worldSize: Double get() = 512.0 * Math.pow(2.0, zoom)

    private fun mercX(lng: Double) = (lng + 180.0) / 360.0
    private fun mercY(lat: Double) = (1 - ln(tan(PI / 4 + Math.toRadians(lat) / 2)) / PI) / 2

    fun pixelForCoordinate(point: Point): ScreenCoordinate {
        // Bearing (and pitch) are ignored here, unlike the SDK, whose projection rotates with the
        // camera.
        val x = (mercX(point.longitude()) - mercX(center.longitude())) * worldSize + width / 2
        val y = (mercY(point.latitude()) - mercY(center.latitude())) * worldSize + height / 2
        return ScreenCoordinate(x, y)
    }

    fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val mx = mercX(center.longitude()) + (pixel.x - width / 2) / worldSize
        val my = mercY(center.latitude()) + (pixel.y - height / 2) / worldSize
        val lat = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * my))) - PI / 2)
        return Point.fromLngLat(mx * 360.0 - 180.0, lat)
    }

    fun coordinateBoundsForCamera(camera: CameraOptions): CoordinateBounds {
        val saved = cameraState
        setCameraQuietly(camera)
        val sw = coordinateForPixel(ScreenCoordinate(0.0, height))
        val ne = coordinateForPixel(ScreenCoordinate(width, 0.0))
        setCameraQuietly(CameraOptions.Builder().center(saved.center).zoom(saved.zoom).bearing(saved.bearing).build())
        return CoordinateBounds(sw, ne)
    }

    private fun setCameraQuietly(options: CameraOptions) {
        options.center?.let { center = it }
        options.zoom?.let { zoom = it }
        options.bearing?.let { bearing = it }
    }

    fun cameraForCoordinateBounds(bounds: CoordinateBounds, padding: EdgeInsets): CameraOptions {
        val sw = bounds.southwest
        val ne = bounds.northeast
        val centerPoint = Point.fromLngLat((sw.longitude() + ne.longitude()) / 2, (sw.latitude() + ne.latitude()) / 2)
        val dx = Math.abs(mercX(ne.longitude()) - mercX(sw.longitude())) * 512.0
        val dy = Math.abs(mercY(ne.latitude()) - mercY(sw.latitude())) * 512.0
        val w = max(width - padding.left - padding.right, 1.0)
        val h = max(height - padding.top - padding.bottom, 1.0)
        val z = if (dx == 0.0 && dy == 0.0) 16.0 else min(log2(w / max(dx, 1e-12)), log2(h / max(dy, 1e-12)))
        return CameraOptions.Builder().center(centerPoint).zoom(min(max(z, 0.0), 22.0)).bearing(0.0).build()
    }

    /** Drops cached tiles; the stand-in has none, so the callback just runs. */
    fun clearData(callback: (Expected<String, Nothing?>) -> Unit) {
        mainHandler.post { callback(ExpectedFactory.createValue(null)) }
    }

    /** No rendering: nothing is ever under a screen point. */
    fun queryRenderedFeatures(
        geometry: RenderedQueryGeometry, options: RenderedQueryOptions,
        callback: (Expected<String, List<QueriedFeature>>) -> Unit
    ) {
        callback(ExpectedFactory.createValue(emptyList()))
    }

    fun getGeoJsonClusterExpansionZoom(
        sourceId: String, cluster: Feature,
        callback: (Expected<String, FeatureExtensionValue>) -> Unit
    ) {
        // Gives the current zoom plus 2 whatever the cluster or source, whereas the SDK computes
        // the zoom at which that cluster splits.
        callback(ExpectedFactory.createValue(FeatureExtensionValue(Value((zoom + 2).toLong()))))
    }
}
