/*
 * Adapts the app's engine-neutral MapProvider calls onto one GoogleMap: camera moves, map type,
 * tile and ground overlays, polylines, polygons and markers are passed to the native map, and
 * app-side wrappers are handed back. Polylines and polygons added here are kept in maps keyed by
 * their native id, so native click callbacks can be turned back into the wrappers. Markers go
 * either into a MarkerManager collection or into the single ClusterManager, whose renderer is
 * defined in this class. The cluster manager's camera-idle handling has to run on every idle
 * event, so init installs it and setOnCameraIdleListener runs it before any caller listener.
 * Building the provider requires AgrohistoryApp.mainActivity to be already set.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Point
import android.util.Log
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.collections.MarkerManager
import java.io.File
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.frg.map.LocalTileProvider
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
import ru.beltarel.agrohistory.util.anchor
import ru.beltarel.agrohistory.util.mapObjectsPadding

class GoogleMapProvider(private val googleMap: GoogleMap, private val infoWindowParentView: ViewGroup) : MapProvider {

    companion object {

        private const val TAG = "GoogleMapProvider"

        private const val DEFAULT_MARKERS_COLLECTION_ID = "default_markers_collection"

        /**
         * Turns the app's integer codes 0 to 3 into Google map type constants in that order. Any
         * other value, negatives included, falls back to the normal map, so setMapType never
         * passes an unknown type to the map.
         */
        fun mapTypeToGoogleMapType(type: Int): Int =
                when (type) {
                    0 -> GoogleMap.MAP_TYPE_NORMAL
                    1 -> GoogleMap.MAP_TYPE_SATELLITE
                    2 -> GoogleMap.MAP_TYPE_TERRAIN
                    3 -> GoogleMap.MAP_TYPE_HYBRID
                    else -> GoogleMap.MAP_TYPE_NORMAL
                }
    }

    /**
     * Shared by every clustering collection that getMarkersCollection returns. Its own
     * MarkerManager also backs the non-clustering collections.
     */
    val clusterManager: ClusterManager<CommonClusterItem>
    private val markerManager: MarkerManager
    /**
     * Created lazily on the first addMarker call. Until then removeMarker silently does nothing.
     */
    private var defaultMarkersCollection: MarkersCollection? = null

    /**
     * Keyed by the native polyline id, not by the wrapper's id. addPolyline fills it and
     * removePolyline empties it, and the click listener finds wrappers only through it.
     */
    private val polylines: MutableMap<String, MapPolyline>
    private val polygons: MutableMap<String, MapPolygon>

    /**
     * Kept as a field so the init listener and setOnCameraIdleListener both run the cluster
     * manager's idle step. GoogleMap keeps only one idle listener, so a replacement that skipped
     * this call would stop re-clustering when the camera stops.
     */
    private val defaultOnIdleListener = { clusterManager.onCameraIdle() }

    /**
     * Draws each item with the look stored in its own options, tags the native marker with the app
     * id, and stops grouping items at the map's maximum zoom.
     */
    private class ClusterItemRenderer(
        context: Context,
        private val map: GoogleMap,
        clusterManager: ClusterManager<CommonClusterItem>
    ) :
        DefaultClusterRenderer<CommonClusterItem>(context, map, clusterManager), GoogleMap.OnCameraIdleListener {

        private val maxZoomLevel = map.maxZoomLevel
        /**
         * Refreshed by onCameraIdle below, which the cluster manager forwards to its renderer when
         * it gets its own idle call. Between idle events it may lag behind the real camera zoom.
         */
        private var currentZoomLevel = map.cameraPosition.zoom

        override fun onBeforeClusterItemRendered(item: CommonClusterItem, markerOptions: MarkerOptions) {
            // Only the properties the item actually sets override the library defaults; a null
            // icon, alpha or anchor leaves the default marker look.
            item.markerOptions.icon?.let { markerOptions.icon(BitmapDescriptorFactory.fromBitmap(it)) }
            item.markerOptions.alpha?.let { markerOptions.alpha(it.toFloat()) }
            item.markerOptions.anchor?.let { markerOptions.anchor(it) }
            markerOptions.draggable(item.markerOptions.draggable)
        }

        override fun onClusterItemRendered(clusterItem: CommonClusterItem, marker: Marker) {
            super.onClusterItemRendered(clusterItem, marker)
            // The app id on the tag lets marker click handling map a native marker back to the
            // app's marker.
            marker.tag = clusterItem.markerOptions.id
        }

        override fun shouldRenderAsCluster(cluster: Cluster<CommonClusterItem>): Boolean {
            // Example: with a maximum zoom of 21 and the camera at 21, two overlapping items are
            // drawn as separate markers, because zooming in further could never split them.
            return super.shouldRenderAsCluster(cluster) && currentZoomLevel < maxZoomLevel
        }

        override fun onCameraIdle() {
            currentZoomLevel = map.cameraPosition.zoom
        }
    }

    init {
        // The !! throws if the main activity has not been set yet.
        val mainActivity = AgrohistoryApp.mainActivity!!
        clusterManager = ClusterManager<CommonClusterItem>(mainActivity.context, googleMap).apply {
            renderer = ClusterItemRenderer(AgrohistoryApp.context, googleMap, this).apply {
                // Two or more items close together are enough to be drawn as one cluster.
                minClusterSize = 2
            }
            // Tapping a cluster fits the camera to the bounds of all its items, inset by
            // mapObjectsPadding. Returning true marks the click as handled.
            setOnClusterClickListener { cluster ->
                val boundsBuilder = LatLngBounds.builder()
                for (ClusterItem in cluster.items) {
                    boundsBuilder.include(ClusterItem.position)
                }
                val bounds = boundsBuilder.build()
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(bounds, mapObjectsPadding)
                )
                return@setOnClusterClickListener true
            }
        }

        // Taken from the cluster manager rather than created separately, so clustered and plain
        // markers are handled by one manager.
        markerManager = clusterManager.markerManager
        polylines = mutableMapOf()
        polygons = mutableMapOf()

        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isZoomControlsEnabled = true
        googleMap.uiSettings.isCompassEnabled = true
        googleMap.uiSettings.isMyLocationButtonEnabled = true

        googleMap.setOnCameraIdleListener { defaultOnIdleListener.invoke() }
    }

    override val zoom: Float
        get() = googleMap.cameraPosition.zoom

    override val map: GoogleMap
        get() = googleMap

    override fun setMapType(mapType: Int) {
        val nativeMapType = mapTypeToGoogleMapType(mapType)
        // The type is assigned and logged only when it differs, so repeated calls with the same
        // type leave the map alone.
        if (googleMap.mapType != nativeMapType) {
            googleMap.mapType = nativeMapType
            Log.i(TAG, "Map type applied: $nativeMapType")
        }
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        googleMap.isMyLocationEnabled = enabled
    }

    override fun setOnMyLocationButtonClickListener(listener: () -> Unit) {
        googleMap.setOnMyLocationButtonClickListener {
            listener.invoke()
            // Returning false keeps the map's own behaviour of centring on the user's location
            // after the caller's listener runs.
            return@setOnMyLocationButtonClickListener false
        }
    }

    override fun moveCamera(latLngBounds: LatLngBounds, padding: Int) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding))
    }

    override fun moveCamera(latLng: LatLng, zoom: Float, bearing: Float) {
        googleMap.moveCamera(
                CameraUpdateFactory
                        .newCameraPosition(
                                CameraPosition.Builder()
                                        .target(latLng)
                                        .zoom(zoom)
                                        .bearing(bearing)
                                        .build()
                        )
        )
    }

    override fun animateCamera(latLngBounds: LatLngBounds, padding: Int) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding))
    }

    override fun animateCamera(latLng: LatLng, zoom: Float) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    override fun animateCamera(latLng: LatLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    override fun animateCamera(latLng: LatLng, zoom: Float, bearing: Float) {
        googleMap.animateCamera(
                CameraUpdateFactory
                        .newCameraPosition(
                                CameraPosition.Builder()
                                        .target(latLng)
                                        .zoom(zoom)
                                        .bearing(bearing)
                                        .build()
                        )
        )
    }

    /**
     * Tiles come from a LocalTileProvider built from type, basePath and surroundingsStartZoom;
     * zIndex orders this overlay against the other overlays. Returns whatever the native map
     * returns.
     */
    override fun addTileOverlay(
        type: BitmapsGenerator.Type,
        basePath: String,
        surroundingsStartZoom: Int,
        zIndex: Float
    ): TileOverlay? {
        return googleMap.addTileOverlay(
                TileOverlayOptions()
                        .zIndex(zIndex)
                        .tileProvider(LocalTileProvider(type, basePath, surroundingsStartZoom))
        )
    }

    override fun removeTileOverlay(tileOverlay: Any) {
        // The parameter is typed Any so the interface stays engine-neutral; anything that is not a
        // Google TileOverlay is ignored without error.
        if (tileOverlay !is TileOverlay) return
        tileOverlay.remove()
    }

    override fun clearTileOverlayTileCache(tileOverlay: Any) {
        if (tileOverlay !is TileOverlay) return
        tileOverlay.clearTileCache()
    }

    override fun coordinateToScreenLocation(latLng: LatLng): Point {
        return googleMap.projection.toScreenLocation(latLng)
    }

    /**
     * When the map is tilted or rotated, this is the smallest box that contains the visible area,
     * so it can reach past the screen corners.
     */
    override fun screenToBounds(): LatLngBounds {
        return googleMap.projection.visibleRegion.latLngBounds
    }

    /**
     * Without clustering, the collection with the same id is reused or created, so two calls with
     * one id share the same native markers. With clustering the id is not used, and all such
     * collections share the one clusterManager.
     */
    override fun getMarkersCollection(collectionId: String, canCluster: Boolean): MarkersCollection {
        return if (!canCluster) {
            GoogleMapMarkersCollection(
                    markerManager.getCollection(collectionId) ?: markerManager.newCollection(collectionId),
                    null,
                    infoWindowParentView
            )
        } else {
            GoogleMapMarkersCollection(null, clusterManager, infoWindowParentView)
        }
    }

    /**
     * This replaces any listener set earlier, so only the newest caller listener runs, always
     * after the cluster manager's idle step.
     */
    override fun setOnCameraIdleListener(listener: () -> Unit) {
        googleMap.setOnCameraIdleListener {
            defaultOnIdleListener.invoke()
            listener.invoke()
        }
    }

    override fun setOnCameraMoveStartedListener(listener: () -> Unit) {
        // Camera moves started by the app's own non-animated camera changes are filtered out; only
        // gestures and API animations reach the listener.
        googleMap.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE ||
                reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION
            ) listener.invoke()
        }
    }

    override fun setOnMapClickListener(listener: ((GeoCoord) -> Unit)?) {
        if (listener == null) {
            googleMap.setOnMapClickListener(null)
        } else {
            googleMap.setOnMapClickListener { latLng -> listener.invoke(GeoCoord.fromLatLng(latLng)) }
        }
    }

    override fun createPolylineOptions(): MapPolylineOptions = GoogleMapPolylineOptions(PolylineOptions())

    /**
     * Options built by another engine are rejected with an exception. The wrapper keeps the app
     * id, while the map stores it under the native id that click events report.
     */
    override fun addPolyline(polylineOptions: MapPolylineOptions): MapPolyline {
        if (polylineOptions !is GoogleMapPolylineOptions) throw RuntimeException(
                "polylineOptions must be an instance of GoogleMapPolylineOptions"
        )
        val id = polylineOptions.id
        return GoogleMapPolyline(id, googleMap.addPolyline(polylineOptions.nativeOptions)).apply {
            polylines[nativePolyline.id] = this
        }
    }

    override fun removePolyline(polyline: MapPolyline) {
        if (polyline !is GoogleMapPolyline) throw RuntimeException("polyline must be an instance of GoogleMapPolyline")
        polylines.remove(polyline.nativePolyline.id)
        polyline.nativePolyline.remove()
    }

    override fun setOnPolylineClickListener(listener: (MapPolyline) -> Unit) {
        // Clicks on polylines that were not added through addPolyline, or were already removed,
        // find no entry and are ignored.
        googleMap.setOnPolylineClickListener { patch ->
            polylines[patch.id]?.let { listener.invoke(it) }
        }
    }

    override fun createPolygonOptions(): MapPolygonOptions = GoogleMapPolygonOptions(PolygonOptions())

    /**
     * Works like addPolyline: foreign options throw, and the wrapper is stored under the native
     * polygon id.
     */
    override fun addPolygon(polygonOptions: MapPolygonOptions): MapPolygon {
        if (polygonOptions !is GoogleMapPolygonOptions) throw RuntimeException(
                "polygonOptions must be an instance of GoogleMapPolygonOptions"
        )
        val id = polygonOptions.id
        return GoogleMapPolygon(id, googleMap.addPolygon(polygonOptions.nativeOptions)).apply {
            polygons[nativePolygon.id] = this
        }
    }

    /**
     * Removes the entry from the map first and then removes the native polygon; a polygon built by
     * another engine throws.
     */
    override fun removePolygon(polygon: MapPolygon) {
        if (polygon !is GoogleMapPolygon) throw RuntimeException("polygon must be an instance of GoogleMapPolygon")
        polygons.remove(polygon.nativePolygon.id)
        polygon.nativePolygon.remove()
    }

    override fun createMarkerOptions(): MapMarkerOptions = GoogleMapMarkerOptions(MarkerOptions())

    /**
     * Every marker added this way goes into the one collection stored under
     * DEFAULT_MARKERS_COLLECTION_ID.
     */
    override fun addMarker(markerOptions: MapMarkerOptions): MapMarker {
        if (defaultMarkersCollection == null) {
            defaultMarkersCollection = getMarkersCollection(DEFAULT_MARKERS_COLLECTION_ID)
        }
        return defaultMarkersCollection!!.addMarker(markerOptions)
    }

    override fun removeMarker(marker: MapMarker) {
        defaultMarkersCollection?.removeMarker(marker)
    }

    override fun addGroundOverlay(
        id: String,
        imageUri: String,
        southWest: GeoCoord,
        northEast: GeoCoord,
        zIndex: Double
    ): MapGroundOverlay? {
        return try {
            // imageUri is read as a plain file path. Any failure in reading, decoding or adding
            // the image ends in the catch block below.
            val imgByteArray = File(imageUri).readBytes()
            val descriptor = BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.size)
            )
            val options = GroundOverlayOptions().apply {
                image(descriptor)
                zIndex(zIndex.toFloat())
                // The LatLngBounds constructor throws if the south-west latitude is greater than
                // the north-east latitude; that case is also caught below and turned into a null
                // result.
                positionFromBounds(LatLngBounds(southWest.toLatLng(), northEast.toLatLng()))
            }
            val overlay = googleMap.addGroundOverlay(options)
            // If the native map returns no overlay, the caller gets null, just as on failure.
            if (overlay != null) return GoogleMapGroundOverlay(id, overlay)
            null
        } catch (e: Exception) {
            Log.i("GoogleMapProvider", "No file for image $id")
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            null
        }
    }

    override fun removeGroundOverlay(overlay: MapGroundOverlay) {
        // Unlike removeTileOverlay, a foreign overlay type throws instead of being ignored.
        if (overlay !is GoogleMapGroundOverlay) throw RuntimeException(
                "overlay must be an instance of GoogleMapGroundOverlay"
        )
        overlay.nativeOverlay.remove()
    }

    override fun onDestroy() {

    }
}
