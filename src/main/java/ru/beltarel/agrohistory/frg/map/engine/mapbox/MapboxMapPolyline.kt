/*
 * Wraps a Mapbox polyline annotation behind the engine-neutral MapPolyline type, converting
 * between GeoCoord and Mapbox points on each read and write. Each change is written into the
 * native annotation and then pushed through its manager. The manager is held weakly, so once it is
 * gone the refresh is skipped.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager

import java.lang.ref.WeakReference

import ru.beltarel.agrohistory.frg.map.engine.MapPolyline
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.toLatLng

class MapboxMapPolyline(id: String, internal val nativePolyline: PolylineAnnotation,
                        private val parentManager: WeakReference<PolylineAnnotationManager>
) : MapPolyline(id) {
    override var points: List<GeoCoord>
        get() = nativePolyline.points.map { GeoCoord.fromLatLng(it.toLatLng()) }
        set(p) {
            nativePolyline.points = p.map { it.toPoint() }
            parentManager.get()?.update(nativePolyline)
        }

    override fun setColor(color: Int) {
        nativePolyline.setLineColorInt(color)
        parentManager.get()?.update(nativePolyline)
    }
}
