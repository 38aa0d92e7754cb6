/*
 * Sets out a map-engine interface, so callers can drive markers, polylines, polygons, overlays and
 * the camera without depending on one map SDK. Shapes are created from the options objects this
 * provider returns, then passed back to the matching remove method. Tile overlays come back as
 * untyped handles, which must be given back to removeTileOverlay or clearTileOverlayTileCache.
 * Camera calls use Google Maps LatLng and LatLngBounds types, while shape geometry uses GeoCoord.
 */
package ru.beltarel.agrohistory.frg.map.engine

import android.graphics.Point
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.obj.GeoCoord

interface MapProvider {

    /**
     * Exposed as Any, so callers must cast it to the engine's own map type.
     */
    val map: Any

    fun setOnCameraMoveStartedListener(onCameraMoveStartedListener: () -> Unit)

    fun setOnCameraIdleListener(onCameraIdleListener: () -> Unit)

    fun setOnMapClickListener(onMapClickListener: ((GeoCoord) -> Unit)?)

    fun setOnMyLocationButtonClickListener(onMyLocationButtonClickListener: () -> Unit)

    fun setOnPolylineClickListener(onPolylineClickListener: (MapPolyline) -> Unit)

    fun setMyLocationEnabled(enabled: Boolean)

    /**
     * canCluster defaults to false, so callers must ask for clustering explicitly.
     */
    fun getMarkersCollection(collectionId: String, canCluster: Boolean = false): MarkersCollection

    fun addMarker(markerOptions: MapMarkerOptions): MapMarker

    fun removeMarker(marker: MapMarker)

    fun addPolyline(polylineOptions: MapPolylineOptions): MapPolyline

    fun removePolyline(polyline: MapPolyline)

    fun addPolygon(polygonOptions: MapPolygonOptions): MapPolygon

    fun removePolygon(polygon: MapPolygon)

    fun createMarkerOptions(): MapMarkerOptions

    /**
     * Returns an untyped, possibly null handle, so callers need to check for null before removing
     * it or clearing its cache.
     */
    fun addTileOverlay(type: BitmapsGenerator.Type, basePath: String, surroundingsStartZoom: Int, zIndex : Float): Any?

    fun removeTileOverlay(tileOverlay : Any)

    /**
     * The nullable result means the overlay may not be created, so callers need to check for null
     * before removing it.
     */
    fun addGroundOverlay(id: String, imageUri: String, southWest: GeoCoord, northEast: GeoCoord, zIndex: Double): MapGroundOverlay?

    fun removeGroundOverlay(overlay: MapGroundOverlay)

    val zoom: Float

    fun animateCamera(latLng: LatLng)

    fun animateCamera(latLng: LatLng, zoom: Float)

    fun animateCamera(latLng: LatLng, zoom: Float, bearing: Float)

    fun animateCamera(latLngBounds: LatLngBounds, padding: Int)

    fun moveCamera(latLng: LatLng, zoom: Float, bearing: Float)

    /**
     * With padding left at its default of 0, the bounds fill the map view edge to edge.
     */
    fun moveCamera(latLngBounds: LatLngBounds, padding: Int = 0)

    /**
     * Expects one of the MAP_TYPE constants declared in the companion object below.
     */
    fun setMapType(mapType: Int)

    fun coordinateToScreenLocation(latLng: LatLng): Point

    fun screenToBounds(): LatLngBounds

    fun clearTileOverlayTileCache(tileOverlay: Any)

    /**
     * Releases engine resources; nothing shown here prevents calls on this provider after it.
     */
    fun onDestroy()

    fun createPolylineOptions(): MapPolylineOptions

    fun createPolygonOptions(): MapPolygonOptions

    /**
     * Engine-neutral map type codes, from 0 for normal to 3 for hybrid, passed to setMapType.
     */
    companion object {
        const val MAP_TYPE_NORMAL = 0
        const val MAP_TYPE_SATELLITE = 1
        const val MAP_TYPE_TERRAIN = 2
        const val MAP_TYPE_HYBRID = 3
    }
}
