/*
 * Connects a native Google Maps Marker to the engine's MapMarker API. It converts positions
 * between GeoCoord and LatLng and forwards visibility and rotation changes directly.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import com.google.android.gms.maps.model.Marker
import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.obj.GeoCoord

/**
 * MapMarker implementation for Google Maps.
 * Wraps com.google.android.gms.maps.model.Marker.
 */
class GoogleMapMarker(
    id: String,
    val nativeMarker: Marker
) : MapMarker(id) {

    /**
     * Reads and writes go straight to the native marker, so no position is cached in the wrapper.
     */
    override var position: GeoCoord
        get() = GeoCoord.fromLatLng(nativeMarker.position)
        set(value) { nativeMarker.position = value.toLatLng() }

    override fun setVisibility(visible: Boolean) {
        nativeMarker.isVisible = visible
    }

    override fun setRotation(rotation: Double) {
        nativeMarker.rotation = rotation.toFloat()
    }

    /**
     * Equality and hashing follow the native marker rather than the id, so two wrappers around one
     * marker compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is GoogleMapMarker && other.nativeMarker == nativeMarker

    override fun hashCode(): Int = nativeMarker.hashCode()
}
