/*
 * Wraps an osmdroid MapView behind the app's MapProvider interface and turns camera calls given in
 * Google LatLng types into osmdroid GeoPoint and bounding-box calls. The constructor attaches
 * my-location, rotation-gesture and compass overlays. Tile overlays added later are kept in a list
 * sorted by z-index, and its positions mirror the first entries of the map's overlay list, so
 * adding and removing must both go through this class to keep the two lists aligned. The host
 * forwards lifecycle events through onResume, onPause and onDetach. Tile providers register
 * broadcast receivers through SimpleRegisterReceiver, which forwards to a Context until destroy is
 * called.
 */
package ru.beltarel.agrohistory.frg.map.engine.osm

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.osmdroid.tileprovider.IRegisterReceiver
import org.osmdroid.tileprovider.MapTileProviderArray
import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsDisplay
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.TilesOverlay
import org.osmdroid.views.overlay.compass.CompassOverlay
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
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
import ru.beltarel.agrohistory.util.toBoundingBox

/**
 * Lint's missing-permission check is suppressed for the whole class because the constructor turns
 * on location tracking through GpsMyLocationProvider.
 */
@SuppressLint("MissingPermission")
class OsmMapProvider(private val osmMap: MapView) : MapProvider {

    /**
     * Pairs a tile overlay with the z-index it was added with; the sorted list of these pairs
     * decides where the overlay sits among the map's overlays.
     */
    private class OverlayWithZIndex(
        val zIndex: Float,
        val overlay: TilesOverlay
    )

    /**
     * Runs once per instance; these three overlays are added before any tile overlay, and
     * addTileOverlay later inserts tile overlays ahead of them.
     */
    init {
        /**
         * Puts the zoom buttons in the bottom-right corner; the safe calls skip this when the map
         * has no zoom controller or display.
         */
        osmMap.zoomController?.display?.setPositions(
            false,
            CustomZoomButtonsDisplay.HorizontalPosition.RIGHT,
            CustomZoomButtonsDisplay.VerticalPosition.BOTTOM
        )

        /**
         * Draws the device position with its accuracy circle and starts receiving location updates
         * at once.
         */
        val myLocationNewOverlay = MyLocationNewOverlay(GpsMyLocationProvider(osmMap.context), osmMap)
        myLocationNewOverlay.isDrawAccuracyEnabled = true
        myLocationNewOverlay.enableMyLocation()
        osmMap.overlays?.add(myLocationNewOverlay)

        val rotationGestureOverlay = RotationGestureOverlay(osmMap)
        /**
         * Multi-touch must be on for the rotation overlay to receive two-finger gestures.
         */
        osmMap.setMultiTouchControls(true)
        osmMap.overlays?.add(rotationGestureOverlay)

        /**
         * Shows a compass driven by the device's orientation sensors; enableCompass starts
         * listening to them.
         */
        val compassOverlay = CompassOverlay(osmMap.context, InternalCompassOrientationProvider(osmMap.context), osmMap)
        compassOverlay.setCompassInCenter(true)
        compassOverlay.enableCompass()
        osmMap.overlays?.add(compassOverlay)
    }

    /**
     * Tile overlays sorted ascending by zIndex; entry i here is also entry i in osmMap.overlays.
     */
    private val overlaysIndexed = mutableListOf<OverlayWithZIndex>()
    private val overlaysProviders = mutableMapOf<TilesOverlay, MapTileProviderBase>()

    /**
     * The host calls this and the next two methods from its matching lifecycle callbacks; each one
     * only forwards to the MapView.
     */
    fun onResume() {
        osmMap.onResume()
    }

    fun onPause() {
        osmMap.onPause()
    }

    fun onDetach() {
        osmMap.onDetach()
    }

    override fun setMapType(mapType: Int) {
        TODO("Not yet implemented")
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        TODO("Not yet implemented")
    }

    override fun setOnMyLocationButtonClickListener(listener: () -> Unit) {
        TODO("Not yet implemented")
    }

    /**
     * Fits the bounds with a pixel border; false jumps without animation, while animateCamera
     * passes true.
     */
    override fun moveCamera(latLngBounds: LatLngBounds, padding: Int) {
        osmMap.zoomToBoundingBox(latLngBounds.toBoundingBox(), false, padding)
    }

    /**
     * Sets the zoom first, then the center, and applies the bearing last as the map orientation.
     */
    override fun moveCamera(latLng: LatLng, zoom: Float, bearing: Float) {
        osmMap.controller.setZoom(zoom.toDouble())
        osmMap.controller.setCenter(GeoPoint(latLng.latitude, latLng.longitude))
        osmMap.setMapOrientation(bearing)
    }

    override fun animateCamera(latLngBounds: LatLngBounds, padding: Int) {
        osmMap.zoomToBoundingBox(latLngBounds.toBoundingBox(), true, padding)
    }

    /**
     * A null speed leaves osmdroid's default animation duration.
     */
    override fun animateCamera(latLng: LatLng, zoom: Float) {
        osmMap.controller.animateTo(GeoPoint(latLng.latitude, latLng.longitude), zoom.toDouble(), null)
    }

    /**
     * Passes the current zoom read from the zoom property, so only the center moves.
     */
    override fun animateCamera(latLng: LatLng) {
        osmMap.controller.animateTo(GeoPoint(latLng.latitude, latLng.longitude), zoom.toDouble(), null)
    }

    /**
     * The orientation changes at once while the pan and zoom animate.
     */
    override fun animateCamera(latLng: LatLng, zoom: Float, bearing: Float) {
        osmMap.controller.animateTo(GeoPoint(latLng.latitude, latLng.longitude), zoom.toDouble(), null)
        osmMap.setMapOrientation(bearing)
    }

    /**
     * Builds a tile source from local files for type and basePath and inserts it into the map's
     * overlays at the slot its zIndex gives.
     */
    override fun addTileOverlay(type: BitmapsGenerator.Type, basePath: String, surroundingsStartZoom: Int, zIndex: Float): TilesOverlay? {
        val tileProvider = OsmLocalTileProvider(
            SimpleRegisterReceiver(AgrohistoryApp.context),
            type,
            basePath,
            surroundingsStartZoom
        )

        // A MapTileProviderArray with this single provider; each provider gets its own
        // SimpleRegisterReceiver over the application context.
        val tilesOverlay = TilesOverlay(
            MapTileProviderArray(OsmLocalTileProvider.BitmapTileSource(),
                SimpleRegisterReceiver(AgrohistoryApp.context),
                arrayOf(tileProvider)),
            AgrohistoryApp.context
        )

        overlaysIndexed.add(OverlayWithZIndex(zIndex, tilesOverlay))
        // sortBy is stable, so overlays with equal zIndex stay in the order they were added; for
        // example, zIndices [1, 3] plus a new 2 give [1, 2, 3], and a second 2 gives [1, 2, 2, 3].
        if (overlaysIndexed.size > 1) {
            overlaysIndexed.sortBy { it.zIndex }
        }

        // Tile overlays occupy the first positions of the map's overlays, ordered by z-index
        val newOverlayIndex = overlaysIndexed.indexOfLast { it.zIndex == zIndex }
        if (newOverlayIndex == -1) return null

        // With [1, 2, 2, 3], indexOfLast returns 2, the new entry placed after the earlier overlay
        // with the same zIndex, and the map list receives it at that same position.
        osmMap.overlays.add(newOverlayIndex, tilesOverlay)

        return tilesOverlay
    }

    /**
     * Takes Any to match the interface; values that are not a TilesOverlay, and overlays not added
     * here, are ignored.
     */
    override fun removeTileOverlay(tileOverlay: Any) {
        if (tileOverlay !is TilesOverlay) return

        val tileOverlayIndex = overlaysIndexed.indexOfFirst { it.overlay === tileOverlay }

        if (tileOverlayIndex != -1) {
            // Uses one index for both lists, which holds only while the tile overlays sit at the
            // head of the map's overlays in sorted order.
            osmMap.overlays.removeAt(tileOverlayIndex)
            overlaysIndexed.removeAt(tileOverlayIndex)
            // Detaching the overlay lets it release its tile provider.
            tileOverlay.onDetach(osmMap)
        }
    }

    override fun clearTileOverlayTileCache(tileOverlay: Any) {
        if (tileOverlay !is TilesOverlay) return
    }

    override fun coordinateToScreenLocation(latLng: LatLng): Point {
        TODO("Not yet implemented")
    }

    /**
     * osmdroid's double zoom level, narrowed to Float.
     */
    override val zoom: Float get() = osmMap.zoomLevelDouble.toFloat()

    override fun screenToBounds(): LatLngBounds {
        TODO("Not yet implemented")
    }

    override fun getMarkersCollection(collectionId: String, canCluster: Boolean): MarkersCollection {
        TODO("Not yet implemented")
    }

    override fun setOnCameraIdleListener(listener: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun setOnCameraMoveStartedListener(listener: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun setOnMapClickListener(listener: ((GeoCoord) -> Unit)?) {
        TODO("Not yet implemented")
    }

    override fun createPolylineOptions(): MapPolylineOptions {
        TODO("Not yet implemented")
    }

    override fun addPolyline(polylineOptions: MapPolylineOptions): MapPolyline {
        TODO("Not yet implemented")
    }

    override fun removePolyline(polyline: MapPolyline) {
        TODO("Not yet implemented")
    }

    override fun setOnPolylineClickListener(listener: (MapPolyline) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun createPolygonOptions(): MapPolygonOptions {
        TODO("Not yet implemented")
    }

    override fun addPolygon(polygonOptions: MapPolygonOptions): MapPolygon {
        TODO("Not yet implemented")
    }

    override fun removePolygon(polygon: MapPolygon) {
        TODO("Not yet implemented")
    }

    override fun createMarkerOptions(): MapMarkerOptions {
        TODO("Not yet implemented")
    }

    override fun addMarker(markerOptions: MapMarkerOptions): MapMarker {
        TODO("Not yet implemented")
    }

    override fun removeMarker(marker: MapMarker) {
        TODO("Not yet implemented")
    }

    override fun addGroundOverlay(id: String, imageUri: String, southWest: GeoCoord, northEast: GeoCoord, zIndex: Double): MapGroundOverlay {
        TODO("Not yet implemented")
    }

    override fun removeGroundOverlay(overlay: MapGroundOverlay) {
        TODO("Not yet implemented")
    }

    override fun onDestroy() {
        TODO("Not yet implemented")
    }

    /**
     * Exposes the underlying MapView for calls specific to osmdroid.
     */
    override val map: MapView get() = osmMap

    /**
     * A [IRegisterReceiver] that simply delegates to a [Context].
     */
    class SimpleRegisterReceiver(context: Context?) : IRegisterReceiver {
        // ===========================================================
        // Fields
        // ===========================================================
        private var mContext: Context? = null

        // ===========================================================
        // Constructors
        // ===========================================================
        init {
            // Kept nullable so that destroy can drop the reference.
            mContext = context
        }

        // ===========================================================
        // Methods from SuperClass/Interfaces
        // ===========================================================
        override fun registerReceiver(aReceiver: BroadcastReceiver?, aFilter: IntentFilter?): Intent? {
            // Returns the sticky broadcast intent, if any; after destroy it registers nothing and
            // returns null.
            return mContext?.registerReceiver(aReceiver, aFilter)
        }

        override fun unregisterReceiver(aReceiver: BroadcastReceiver?) {
            // Does nothing after destroy.
            mContext?.unregisterReceiver(aReceiver)
        }

        override fun destroy() {
            mContext = null
        }
    }
}
