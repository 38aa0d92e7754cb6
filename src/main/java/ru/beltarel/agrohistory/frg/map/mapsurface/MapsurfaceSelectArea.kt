/*
 * Draws the selected area on the map as one blue geodesic polyline, above other surfaces. The line
 * is created on the first point update and then reused. Hide takes it off the map but keeps the
 * object and its points, so a later show rebuilds it from those points.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.graphics.Color
import java.lang.ref.WeakReference

import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolyline
import ru.beltarel.agrohistory.frg.map.engine.MapPolylineOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceSelectArea(manager: MapManager, map: WeakReference<MapProvider>) : Mapsurface(manager, map) {

    /**
     * Null until an update adds a line to the map; kept after hide so show can read its last
     * points.
     */
    private var polyline: MapPolyline? = null
    /**
     * True once hide has removed the line from the map; show then builds a fresh line instead of
     * reusing the removed one.
     */
    private var detached = false
    override fun getZIndex(): Float =
        100f

    init {
        valid = true
    }

    fun updateSelectedAreaPolyline(points: List<GeoCoord>): Unit {
        if (polyline == null) {
            val options: MapPolylineOptions? = map.get()?.createPolylineOptions()
                    ?.clickable(false)
                    ?.color(Color.BLUE)
                    ?.geodesic(true)
                    ?.width(4.0)
                    ?.zIndex(11.0)
            // The polyline is only added when the options could be built
            polyline = options?.let { map.get()?.addPolyline(it) }
        }
        // If the map reference is gone, no line exists and these points are dropped.
        polyline?.points = points
    }

    override fun clearData() {
        super.clearData()
        polyline?.points = listOf<GeoCoord>()
    }

    override fun hide() {
        super.hide()
        // Detached is set only when the map is still reachable to remove the line from.
        polyline?.let { line -> map.get()?.let { m -> m.removePolyline(line); detached = true } }
    }

    override fun show() {
        super.show()
        polyline?.let {
            it.points?.let {
                // Clearing the reference makes the call below add a new line with the saved
                // points.
                if (detached) { polyline = null; detached = false }
                updateSelectedAreaPolyline(it)
            }
        }
    }

}
