/*
 * Adapts a MapMarkerOptions into a ClusterItem for the Google Maps clustering library. It exposes
 * the position and z-index of those options and supplies no title or snippet.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import ru.beltarel.agrohistory.frg.map.engine.MapMarkerOptions

class CommonClusterItem(
    val markerOptions: MapMarkerOptions
) : ClusterItem {

    val entityId = markerOptions.id

    override fun getPosition(): LatLng {
        val googlePosition = markerOptions.position?.toLatLng()
        // A missing position falls back to LatLng(0.0, 0.0), so the item still clusters instead of
        // failing.
        if (googlePosition != null)
            return googlePosition
        else
            return LatLng(0.0, 0.0)
    }

    override fun getTitle(): String? {
        return null
    }

    override fun getSnippet(): String? {
        return null
    }

    override fun getZIndex(): Float? {
        // Options without a zIndex get 9999f.
        return markerOptions.zIndex?.toFloat() ?: 9999f
    }

}
