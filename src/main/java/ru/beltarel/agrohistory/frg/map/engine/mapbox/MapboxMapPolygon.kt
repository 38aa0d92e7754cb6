/*
 * Wraps a single Mapbox polygon annotation and sends each style or point change to its manager
 * through update. The manager is held weakly, so once it is gone the setters still change the
 * local annotation but nothing reaches the map. Hiding deletes the annotation from the manager.
 * Showing creates a new annotation from the old one's points, colors and sort key and replaces the
 * held one, so nativePolygon changes identity across a hide and show.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationOptions
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.frg.map.engine.MapPolygon
import ru.beltarel.agrohistory.obj.GeoCoord

class MapboxMapPolygon(
    id: String,
    nativePolygon: PolygonAnnotation,
    private val parentManager: WeakReference<PolygonAnnotationManager>
    ) : MapPolygon(id) {

    /**
     * Only setVisibility replaces this, when it recreates the annotation.
     */
    internal var nativePolygon: PolygonAnnotation = nativePolygon
        private set

    override fun setStrokeColor(color: Int) {
        nativePolygon.fillOutlineColorInt = color
        parentManager.get()?.update(nativePolygon)
    }

    override fun setFillColor(color: Int) {
        nativePolygon.fillColorInt = color
        parentManager.get()?.update(nativePolygon)
    }

    override fun setPoints(points: List<GeoCoord>) {
        // The points form a single outer ring with no holes; for example, three coordinates become
        // [[p1, p2, p3]].
        val nativePoints = points.map(GeoCoord::toPoint)
        nativePolygon.points = listOf(nativePoints)
        parentManager.get()?.update(nativePolygon)
    }

    override fun setVisibility(visible: Boolean) {
        parentManager.get()?.let { parentManager ->
            // To hide the polygon: we remove the native polygon from the polygon manager.
            // To show the polygon: we recreate it with the same points, colors and sort key, and set it as nativePolygon.
            if (visible && !parentManager.annotations.contains(nativePolygon)) {
                // Each nullable property is copied only when it is set; properties not listed here
                // are not carried over.
                val options = PolygonAnnotationOptions().withPoints(nativePolygon.points)
                nativePolygon.fillColorInt?.let { color -> options.withFillColor(color) }
                nativePolygon.fillOutlineColorInt?.let { color -> options.withFillOutlineColor(color) }
                nativePolygon.fillSortKey?.let { zIndex -> options.withFillSortKey(zIndex) }
                nativePolygon = parentManager.create(options)
            } else if (!visible && parentManager.annotations.contains(nativePolygon)) {
                // Deleting only when the manager still holds the annotation makes repeated hides
                // harmless.
                parentManager.delete(nativePolygon)
            }
        }
    }
}
