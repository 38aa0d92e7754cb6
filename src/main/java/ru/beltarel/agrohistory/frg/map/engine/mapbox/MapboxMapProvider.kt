/*
 * Adapts a Mapbox map and its view to the app's MapProvider interface, covering camera moves and
 * flights, style changes, raster tile and image overlays, and polylines, polygons and markers
 * drawn through annotation managers. Annotation layers are stacked by id: the polygon layer sits
 * below the polyline layer, which sits below the default markers layer. Tile overlays are inserted
 * at the polygon layer's index, and ground overlays are placed above it. Map clicks go first to a
 * cluster-zoom handler and then to every marker collection. Camera-change events are debounced
 * into a single idle callback. onDestroy removes the listeners and the line and polygon managers
 * that the constructor and setters registered.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Image
import com.mapbox.maps.LayerPosition
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Observer
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.toCameraOptions
import com.mapbox.maps.extension.observable.subscribeCameraChange
import com.mapbox.maps.extension.observable.unsubscribeCameraChange
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.layers.addPersistentLayer
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.generated.rasterLayer
import com.mapbox.maps.extension.style.sources.TileSet
import com.mapbox.maps.extension.style.sources.generated.Scheme
import com.mapbox.maps.extension.style.sources.generated.imageSource
import com.mapbox.maps.extension.style.sources.generated.rasterSource
import com.mapbox.maps.extension.style.sources.updateImage
import com.mapbox.maps.extension.style.expressions.dsl.generated.literal
import com.mapbox.maps.extension.style.style
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationSourceOptions
import com.mapbox.maps.plugin.annotation.ClusterOptions
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPolylineAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.gestures.removeOnMoveListener
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.locationcomponent.locationComponent
import com.mapbox.maps.plugin.scalebar.scaleBar
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.engine.MapGroundOverlay
import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.frg.map.engine.MapMarkerOptions
import ru.beltarel.agrohistory.frg.map.engine.MapPolygon
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapPolyline
import ru.beltarel.agrohistory.frg.map.engine.MapPolylineOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.toCoordinateBounds
import ru.beltarel.agrohistory.util.toEdgeInsets
import ru.beltarel.agrohistory.util.toLatLngBounds
import ru.beltarel.agrohistory.util.toPoint

/**
 * Both constructor arguments must belong to the same map. The view is read only while properties
 * are initialised and in init, to reach its annotation, gesture, location and view-annotation
 * plugins.
 */
class MapboxMapProvider(
    internal val mapboxMap: MapboxMap,
    mapView: MapView
): MapProvider {

    companion object {
        private const val MARKERS_LAYER_ID = "agrohistory-markers-layer"
        private const val POLYLINE_LAYER_ID = "agrohistory-polyline-layer"
        private const val POLYGON_LAYER_ID = "agrohistory-polygon-layer"
        private const val MARKERS_SOURCE_ID = "agrohistory-markers-source"
        private const val DEFAULT_MARKERS_COLLECTION_ID = "default_markers_collection"
        /**
         * Leads every tile URL built by addTileOverlay, so code that handles those URLs can
         * recognise them by this prefix.
         */
        const val FAKE_TILES_URL_PREFIX = "http://faketiles.com"
        internal const val TAG = "MapboxMapProvider"

        /**
         * Any value other than 1, 2 or 3, including 0 or a negative number, falls back to the
         * streets style.
         */
        fun mapTypeToMapboxStyle(mapType: Int): String {
            return when (mapType) {
                1 -> "mapbox://styles/mapbox/satellite-v9"
                2 -> "mapbox://styles/mapbox/outdoors-v11"
                3 -> "mapbox://styles/mapbox/satellite-streets-v11"
                else -> "mapbox://styles/mapbox/streets-v11"
            }
        }
    }

    /**
     * Shared by every animateCamera overload and by cluster zooming, so each flight lasts 1000 ms.
     */
    private val animationOptions: MapAnimationOptions = MapAnimationOptions.Builder()
        .duration(1000)
        .build()

    /**
     * Keyed by the caller's collection id. The marker collections hold the only reference to their
     * point annotation managers.
     */
    private val markerCollections = mutableMapOf<String, MapboxMapMarkersCollection>()
    /**
     * Keyed by the native annotation id rather than the wrapper's id, so a click on a native
     * polyline can be mapped back to its wrapper.
     */
    private val polylines = mutableMapOf<Long, MapPolyline>()
    private val polygons = mutableMapOf<Long, MapPolygon>()
    private val annotationPlugin = mapView.annotations
    private val gestures = mapView.gestures
    private val locationComponentPlugin: LocationComponentPlugin = mapView.locationComponent
    private val viewAnnotationManager = mapView.viewAnnotationManager
    /**
     * Declared after markerCollections, annotationPlugin and viewAnnotationManager because
     * getMarkersCollection reads them while this object is being built. Moving this line above
     * them would make it read uninitialised properties. The default collection is never clustered
     * and uses the bare markers layer and source ids.
     */
    private val defaultMarkersCollection: MarkersCollection = getMarkersCollection(DEFAULT_MARKERS_COLLECTION_ID, false)
    /**
     * AnnotationConfig takes the below-layer id first, so polylines are drawn under the markers
     * layer.
     */
    private val polylineAnnotationManager = annotationPlugin.createPolylineAnnotationManager(AnnotationConfig(
        MARKERS_LAYER_ID, POLYLINE_LAYER_ID
    ))
    /**
     * Drawn under the polyline layer. This makes the polygon layer the lowest annotation layer and
     * the anchor for tile and ground overlays.
     */
    private val polygonAnnotationManager = annotationPlugin.createPolygonAnnotationManager(AnnotationConfig(
        POLYLINE_LAYER_ID, POLYGON_LAYER_ID
    ))
    private var idleListener: Observer? = null
    /**
     * Replaced on every camera change, because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    private var cameraChangeTimer = Timer()
    private var onMoveStartedListener: OnMoveListener? = null
    private var userClickListener: ((Point) -> Boolean)? = null
    private var userMapClickListener: OnMapClickListener? = null
    private var onPolylineClickListener: OnPolylineAnnotationClickListener? = null
    /**
     * Assigned in init rather than here because it calls the private findClickedCluster.
     */
    private val onClusterClickListener: OnMapClickListener

    /**
     * Returns false so the click is not consumed and the other registered click listeners still
     * receive it.
     */
    private val onMapClickListener: OnMapClickListener = OnMapClickListener { point ->
        markerCollections.values.forEach {
            it.onMapClickListener.onMapClick(point)
        }
        false
    }

    init {
        mapView.scaleBar.enabled = false

        onClusterClickListener = OnMapClickListener { point ->
            findClickedCluster(mapboxMap.pixelForCoordinate(point))
            false
        }

        // Installs an empty idle callback, so a camera-change observer exists from construction.
        // Later calls unsubscribe it and replace it.
        setOnCameraIdleListener {  }

        // Registered before the collection listener. Both return false, so every click reaches
        // both of them.
        mapView.gestures.addOnMapClickListener(onClusterClickListener)
        mapView.gestures.addOnMapClickListener(onMapClickListener)
    }

    override fun setMapType(mapType: Int) {
        val styleUri = mapTypeToMapboxStyle(mapType)
        // Loads the style URI with no extra style content. Layers added with addPersistentLayer
        // are the kind Mapbox keeps across such style reloads.
        mapboxMap.loadStyle(style(styleUri) {
        })
        Log.i(TAG, "Map style applied: $styleUri")
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        locationComponentPlugin.enabled = enabled
    }

    /**
     * Applies the camera fitted to the bounds and padding immediately, without the one-second
     * flight that animateCamera uses.
     */
    override fun moveCamera(latLngBounds: LatLngBounds, padding: Int) {
        mapboxMap.setCamera(
            mapboxMap.cameraForCoordinateBounds(latLngBounds.toCoordinateBounds(), padding.toEdgeInsets())
        )
    }

    override fun moveCamera(latLng: LatLng, zoom: Float, bearing: Float) {
        val cameraOptions = CameraOptions.Builder()
            .center(latLng.toPoint())
            .zoom(zoom.toDouble())
            .bearing(bearing.toDouble())
            .build()
        mapboxMap.setCamera(cameraOptions)
    }

    override fun animateCamera(latLngBounds: LatLngBounds, padding: Int) {
        val cameraOptions = mapboxMap.cameraForCoordinateBounds(latLngBounds.toCoordinateBounds(), padding.toEdgeInsets())
        mapboxMap.flyTo(cameraOptions, animationOptions)
    }

    /**
     * Bearing is not set, so the flight keeps the current bearing.
     */
    override fun animateCamera(latLng: LatLng, zoom: Float) {
        val cameraOptions = CameraOptions.Builder()
            .center(latLng.toPoint())
            .zoom(zoom.toDouble())
            .build()
        mapboxMap.flyTo(cameraOptions, animationOptions)
    }

    /**
     * Only the center is set, so the current zoom and bearing are kept during the flight.
     */
    override fun animateCamera(latLng: LatLng) {
        val cameraOptions = CameraOptions.Builder()
            .center(latLng.toPoint())
            .build()
        mapboxMap.flyTo(cameraOptions, animationOptions)
    }

    override fun animateCamera(latLng: LatLng, zoom: Float, bearing: Float) {
        val cameraOptions = CameraOptions.Builder()
            .center(latLng.toPoint())
            .zoom(zoom.toDouble())
            .bearing(bearing.toDouble())
            .build()
        mapboxMap.flyTo(cameraOptions, animationOptions)
    }

    override fun addTileOverlay(
        type: BitmapsGenerator.Type,
        basePath: String,
        surroundingsStartZoom: Int,
        zIndex: Float
    ): RasterLayer {
        val tiles = listOf(
            "$FAKE_TILES_URL_PREFIX$basePath,${type.ordinal},$surroundingsStartZoom,{z},{x},{y}"
        )
        val tileSet = TileSet.Builder("1.0.0", tiles)
            .name("${type.name}-tiles")
            .scheme(Scheme.XYZ)
            .build()

        // The source and layer ids come only from the type name, so each type can have one overlay
        // at a time until removeTileOverlay drops it. If the style is not loaded, nothing is
        // added.
        mapboxMap.style?.addSource(rasterSource("${type.name}-source") {
            tileSet(tileSet)
            tileSize(512)
            // A volatile source keeps its tiles out of Mapbox's local tile cache.
            volatile(true)
        })
        val rasterLayer = rasterLayer("${type.name}-layer", "${type.name}-source") {
        }
        // Place the tiles at the polygon layer's index when the style layers are known
        mapboxMap.style?.styleLayers?.indexOfFirst { layerInfo ->
            layerInfo.id == POLYGON_LAYER_ID
        }?.takeIf { it >= 0 }?.let { polygonLayerIndex ->
            mapboxMap.style?.apply {
                // Inserting at the polygon layer's index pushes that layer up by one. For example,
                // if polygons sit at index 40, the tiles go to 40 and the polygons move to 41, so
                // the tiles are drawn under the polygons.
                addPersistentLayer(rasterLayer, LayerPosition(null, null, polygonLayerIndex))
            }
        } ?: mapboxMap.style?.apply {
            // Reached when the style, its layer list or the polygon layer is missing; the layer then
            // goes on top of the stack.
            addPersistentLayer(rasterLayer)
        }
        // The returned layer is the handle that the caller must pass back to removeTileOverlay and
        // clearTileOverlayTileCache.
        return rasterLayer
    }

    /**
     * Any handle other than a RasterLayer is ignored without error.
     */
    override fun removeTileOverlay(tileOverlay: Any) {
        (tileOverlay as? RasterLayer) ?: return
        // The layer is removed before the source it reads from.
        mapboxMap.style?.removeStyleLayer(tileOverlay.layerId)
        mapboxMap.style?.removeStyleSource(tileOverlay.sourceId)
    }

    override fun clearTileOverlayTileCache(tileOverlay: Any) {
        (tileOverlay as? RasterLayer) ?: return

        Log.i(TAG, "Clearing tiles for ${tileOverlay.layerId}")

        // Becomes -1 when the style is missing or the layer is not in it. In that case the layer
        // is re-added on top instead of at its old place.
        val originalLayerPosition = mapboxMap.style?.styleLayers?.indexOfFirst { layerInfo ->
            layerInfo.id == tileOverlay.layerId
        } ?: -1
        // Only the layer is removed. Its source stays, so the same layer object can be added back
        // and read from it once the cached data is cleared.
        mapboxMap.style?.removeStyleLayer(tileOverlay.layerId)
        mapboxMap.clearData {
            Log.i(TAG, "Cleared. Adding back ${tileOverlay.layerId}")

            // Without a map fragment (or its view) the layer stays removed until the overlay is added again.
            val mapFragment = (AgrohistoryApp.mapManager.mapFragment.get() as MapFragmentAdv?) ?: return@clearData
            // Runs in the fragment view's lifecycle scope, so the re-add is dropped if that view
            // is destroyed during the delay. If there is no view lifecycle owner, nothing is
            // launched.
            mapFragment.viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
                delay(200)
                // Adds the layer back only if it is still absent, so an overlay already restored
                // by other code is not added twice.
                if (mapboxMap.style?.styleLayers?.firstOrNull { it.id == tileOverlay.layerId } == null) {
                    if (originalLayerPosition != -1) {
                        mapboxMap.style?.apply {
                            addPersistentLayer(
                                tileOverlay,
                                LayerPosition(null, null, originalLayerPosition)
                            )
                        }
                    } else {
                        mapboxMap.style?.apply {
                            addPersistentLayer(tileOverlay)
                        }
                    }
                }
            }
        }
    }

    override fun coordinateToScreenLocation(latLng: LatLng): android.graphics.Point {
        val screenCoordinate = mapboxMap.pixelForCoordinate(latLng.toPoint())
        // Pixel coordinates are doubles and are rounded to the nearest integer, for example 10.6
        // becomes 11.
        return android.graphics.Point(screenCoordinate.x.roundToInt(), screenCoordinate.y.roundToInt())
    }

    override fun screenToBounds(): LatLngBounds {
        // Returns the geographic bounds of the area the current camera shows.
        return mapboxMap.coordinateBoundsForCamera(mapboxMap.cameraState.toCameraOptions()).toLatLngBounds()
    }

    /**
     * Returns the collection stored under the id if there is one, whatever canCluster says now.
     * Otherwise it creates a collection with its own point annotation manager and stores it.
     */
    override fun getMarkersCollection(collectionId: String, canCluster: Boolean): MarkersCollection {
        if (canCluster) {
            // Only one clustering collection is kept at a time
            val existing = markerCollections.entries.firstOrNull { it.value.canCluster && it.key != collectionId }
            if (existing != null) {
                annotationPlugin.removeAnnotationManager(existing.value.nativeAnnotationManager)
                mapboxMap.style?.removeStyleLayer("${MARKERS_LAYER_ID}cluster")
                // Removes the cluster circle and count layers that the annotation plugin created
                // with this id prefix.
                mapboxMap.style?.styleLayers?.filter { it.id.startsWith("mapbox-android-cluster-") }?.forEach {
                    mapboxMap.style?.removeStyleLayer(it.id)
                }
                mapboxMap.style?.removeStyleSource("${MARKERS_SOURCE_ID}cluster")
                markerCollections.remove(existing.key)
            }
        }
        val collection = markerCollections[collectionId] ?: run {
            // Picks the id suffix. A clustering collection gets "cluster", the default collection
            // gets nothing, and any other collection gets its own id. For example, "fields" gives
            // layer "agrohistory-markers-layerfields" and source
            // "agrohistory-markers-sourcefields".
            val sourceIdSuffix = if (canCluster) "cluster" else if (collectionId == DEFAULT_MARKERS_COLLECTION_ID) "" else collectionId
            MapboxMapMarkersCollection(
                annotationPlugin.createPointAnnotationManager(
                    AnnotationConfig(
                        null,
                        "${MARKERS_LAYER_ID}${sourceIdSuffix}",
                        "${MARKERS_SOURCE_ID}${sourceIdSuffix}",
                        if (canCluster) {
                            // Cluster circles have radius 25 and white count text of size 20. Each
                            // point-count threshold from 100 down to 0 is paired with its own
                            // color resource.
                            AnnotationSourceOptions(
                                clusterOptions = ClusterOptions(
                                    circleRadiusExpression = literal(25.0),
                                    textColor = Color.WHITE,
                                    textSize = 20.0,
                                    colorLevels = listOf(
                                        100 to AgrohistoryApp.getColorRes(R.color.cluster100),
                                        50 to AgrohistoryApp.getColorRes(R.color.cluster50),
                                        20 to AgrohistoryApp.getColorRes(R.color.cluster20),
                                        10 to AgrohistoryApp.getColorRes(R.color.cluster10),
                                        0 to AgrohistoryApp.getColorRes(R.color.cluster0)
                                    )
                                )
                            )
                        } else {
                            // Without cluster options the manager draws each marker on its own.
                            null
                        }
                    )
                ),
                viewAnnotationManager,
                canCluster
            ).also {
                markerCollections[collectionId] = it
            }
        }
        return collection
    }

    override fun setOnCameraIdleListener(listener: () -> Unit) {
        // Only one observer is kept at a time: the previous one is unsubscribed before its
        // replacement is subscribed.
        idleListener?.let { mapboxMap.unsubscribeCameraChange(it) }
        // The listener is called once the camera has not changed for 500 ms
        val observer = Observer {
            // Each camera change cancels the pending task and starts a new timer, so the listener
            // runs 500 ms after the last change. For example, changes at 0, 100 and 300 ms lead to
            // one call at about 800 ms.
            cameraChangeTimer.cancel()
            cameraChangeTimer.purge()
            cameraChangeTimer = Timer()
            cameraChangeTimer.schedule(object : TimerTask() {
                override fun run() {
                    // Timer tasks run on the timer's own thread, so the callback is posted to the
                    // main looper before it touches the map or UI.
                    Handler(Looper.getMainLooper()).post {
                        Log.i(TAG, "Camera changed. Zoom: $zoom")
                        listener()
                    }
                }
            }, 500)
        }
        idleListener = observer
        mapboxMap.subscribeCameraChange(observer)
    }

    override fun setOnCameraMoveStartedListener(listener: () -> Unit) {
        // Removes the earlier move listener so that only the latest callback runs.
        onMoveStartedListener?.let { mapboxMap.removeOnMoveListener(it) }
        onMoveStartedListener = object : OnMoveListener {

            // Fires only when a move gesture begins, so camera changes made in code, such as
            // flyTo, do not trigger it.
            override fun onMoveBegin(detector: MoveGestureDetector) {
                Log.i(TAG, "Move begin, action: ${detector.currentEvent.action}")
                listener()
            }

            override fun onMove(detector: MoveGestureDetector): Boolean {
                // Returning false leaves the map's normal panning in place.
                return false
            }

            override fun onMoveEnd(detector: MoveGestureDetector) {
            }

        }
        mapboxMap.addOnMoveListener(onMoveStartedListener!!)
    }

    override fun setOnMapClickListener(listener: ((GeoCoord) -> Unit)?) {
        // The previous user listener is always unregistered first. A null argument therefore only
        // clears it.
        userMapClickListener?.let {
            gestures.removeOnMapClickListener(it)
        }
        // Converts the Mapbox point into a GeoCoord with latitude first. Returning true marks the
        // click as consumed.
        userClickListener = listener?.let { callback ->
            { point: Point ->
                callback(GeoCoord(point.latitude(), point.longitude()))
                true
            }
        }
        userMapClickListener = userClickListener?.let { callback ->
            OnMapClickListener { point -> callback(point) }
        }
        userMapClickListener?.let {
            gestures.addOnMapClickListener(it)
        }
    }

    override fun createPolylineOptions(): MapPolylineOptions {
        return MapboxMapPolylineOptions(PolylineAnnotationOptions())
    }

    override fun addPolyline(polylineOptions: MapPolylineOptions): MapPolyline {
        // Only this provider's option type carries the native options that the annotation manager
        // needs, so any other type is rejected with an exception.
        if (polylineOptions !is MapboxMapPolylineOptions) {
            throw RuntimeException("polylineOptions must be an instance of MapboxMapPolylineOptions")
        }
        val polyline = MapboxMapPolyline(
            polylineOptions.id,
            polylineAnnotationManager.create(polylineOptions.nativeOptions),
            WeakReference(polylineAnnotationManager)
        )
        // Stored under the native id so setOnPolylineClickListener can resolve clicks.
        // removePolyline must run to drop the entry.
        polylines[polyline.nativePolyline.id] = polyline
        return polyline
    }

    override fun removePolyline(polyline: MapPolyline) {
        if (polyline !is MapboxMapPolyline) {
            throw RuntimeException("polyline must be an instance of MapboxMapPolyline")
        }
        // The wrapper is dropped from the map before the native annotation is deleted from the
        // manager.
        polylines.remove(polyline.nativePolyline.id)
        polylineAnnotationManager.delete(polyline.nativePolyline)
    }

    override fun setOnPolylineClickListener(listener: (MapPolyline) -> Unit) {
        onPolylineClickListener?.let {
            polylineAnnotationManager.removeClickListener(it)
        }
        // Replaces any earlier click listener. A click on a polyline missing from the map calls
        // nothing, but it still returns true and so consumes the click.
        onPolylineClickListener = object : OnPolylineAnnotationClickListener {
            override fun onAnnotationClick(nativePolyline: PolylineAnnotation): Boolean {
                polylines[nativePolyline.id]?.let {
                    listener(it)
                }
                return true
            }
        }
        polylineAnnotationManager.addClickListener(onPolylineClickListener!!)
    }

    override fun createPolygonOptions(): MapPolygonOptions {
        return MapboxMapPolygonOptions(PolygonAnnotationOptions())
    }

    override fun addPolygon(polygonOptions: MapPolygonOptions): MapPolygon {
        // Rejects other option types for the same reason as addPolyline.
        if (polygonOptions !is MapboxMapPolygonOptions) {
            throw RuntimeException("polygonOptions must be an instance of MapboxMapPolygonOptions")
        }
        val polygon = MapboxMapPolygon(
            polygonOptions.id,
            polygonAnnotationManager.create(polygonOptions.nativeOptions),
            WeakReference(polygonAnnotationManager)
        )
        // Keyed by native annotation id, the same way as polylines.
        polygons[polygon.nativePolygon.id] = polygon
        return polygon
    }

    override fun removePolygon(polygon: MapPolygon) {
        if (polygon !is MapboxMapPolygon) {
            throw RuntimeException("polygon must be an instance of MapboxMapPolygon")
        }
        polygons.remove(polygon.nativePolygon.id)
        polygonAnnotationManager.delete(polygon.nativePolygon)
    }

    override fun createMarkerOptions(): MapMarkerOptions {
        return MapboxMapMarkerOptions(PointAnnotationOptions())
    }

    /**
     * Plain markers always go into the non-clustered default collection.
     */
    override fun addMarker(markerOptions: MapMarkerOptions): MapMarker {
        return defaultMarkersCollection.addMarker(markerOptions)
    }

    override fun removeMarker(marker: MapMarker) {
        defaultMarkersCollection.removeMarker(marker)
    }

    override fun addGroundOverlay(
        id: String,
        imageUri: String,
        southWest: GeoCoord,
        northEast: GeoCoord,
        zIndex: Double
    ): MapGroundOverlay {
        // The image source takes [longitude, latitude] corners in the order top-left, top-right,
        // bottom-right, bottom-left. For example, south-west (50, 30) and north-east (51, 31) give
        // [30,51], [31,51], [31,50], [30,50].
        val imgSource = imageSource(id) {
            coordinates(listOf(
                listOf(southWest.longitude, northEast.latitude),
                listOf(northEast.longitude, northEast.latitude),
                listOf(northEast.longitude, southWest.latitude),
                listOf(southWest.longitude, southWest.latitude)
            ))
        }
        mapboxMap.style?.addSource(imgSource)
        mapboxMap.style?.apply {
            // The same id names both the source and the layer, which is why removeGroundOverlay
            // passes overlay.id to both removals.
            val overlay = RasterLayer(id, id)
            // Positioned above the polygon layer.
            addPersistentLayer(
                overlay, LayerPosition(POLYGON_LAYER_ID, null, null)
            )
        }

        // The image is decoded and uploaded in a later main-thread message, so the layer exists
        // before its pixels arrive.
        Handler(Looper.getMainLooper()).post {
            try {
                // A missing file, or bytes that do not decode into a bitmap, throws inside this
                // block. The failure is recorded in Crashlytics, and the layer is left in place
                // with no image set by this call.
                val bitmapByteArray = File(imageUri).readBytes()
                val b = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.size)
                val bb = ByteBuffer.allocate(b.byteCount)
                // Copies the bitmap's pixels into a byte buffer sized to the bitmap, and that
                // buffer becomes the Mapbox Image data.
                b.copyPixelsToBuffer(bb)
                imgSource.updateImage(Image(b.width, b.height, bb.array()))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }

        // The returned handle carries only the id. The source and layer live in the style.
        return MapboxMapGroundOverlay(id)
    }

    override fun removeGroundOverlay(overlay: MapGroundOverlay) {
        mapboxMap.style?.removeStyleLayer(overlay.id)
        mapboxMap.style?.removeStyleSource(overlay.id)
    }

    /**
     * Cancelling the timer keeps a pending debounced idle callback from firing after destruction.
     */
    override fun onDestroy() {
        annotationPlugin.removeAnnotationManager(polylineAnnotationManager)
        annotationPlugin.removeAnnotationManager(polygonAnnotationManager)
        idleListener?.let { mapboxMap.unsubscribeCameraChange(it) }
        cameraChangeTimer.cancel()
        onMoveStartedListener?.let { mapboxMap.removeOnMoveListener(it) }
        userMapClickListener?.let { gestures.removeOnMapClickListener(it) }
        gestures.removeOnMapClickListener(onClusterClickListener)
        gestures.removeOnMapClickListener(onMapClickListener)
    }

    override fun setOnMyLocationButtonClickListener(listener: () -> Unit) {
        // No-op for this provider
    }

    /**
     * Read from the camera state at each access and narrowed to Float.
     */
    override val zoom: Float
        get() = mapboxMap.cameraState.zoom.toFloat()

    /**
     * Queries the features rendered at the clicked pixel on every style layer whose id contains
     * "cluster". The first feature whose "cluster" property is true is taken. For that cluster, it
     * asks the clustering source for the zoom at which the cluster splits. Then it flies to the
     * cluster's point at that zoom through animateCamera. A missing result, a non-Long zoom or a
     * non-point geometry ends the chain with nothing done.
     */
    private fun findClickedCluster(coordinate: ScreenCoordinate) {
        val layerIds = mapboxMap.style?.styleLayers?.filter { it.id.contains("cluster") }?.map { it.id } ?: listOf()
        mapboxMap.queryRenderedFeatures(
            RenderedQueryGeometry(coordinate),
            RenderedQueryOptions(layerIds, Value.nullValue())
        ) { cluster ->
            cluster.value?.firstOrNull {
                it.feature.getProperty("cluster")?.asBoolean == true
            }?.let { cluster ->
                mapboxMap.getGeoJsonClusterExpansionZoom(
                    "${MARKERS_SOURCE_ID}cluster", cluster.feature
                ) { expansionZoom ->
                    (expansionZoom.value?.value?.contents as? Long)?.let { zoom ->
                        (cluster.feature.geometry() as? Point)?.let { geometry ->
                            animateCamera(LatLng(geometry.latitude(), geometry.longitude()), zoom.toFloat())
                        }
                    }
                }
            }
        }
    }

    /**
     * Exposes the underlying Mapbox map to callers through the provider interface.
     */
    override val map: MapboxMap
        get() = mapboxMap
}
