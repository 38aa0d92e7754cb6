/*
 * Builds Mapbox point annotation options through the engine-neutral MapMarkerOptions calls. Each
 * setter writes into the wrapped PointAnnotationOptions and returns this for chaining. The getters
 * read the values back from those options, except icon, which comes from a weak reference to the
 * last bitmap passed in.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import android.graphics.Bitmap
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.frg.map.engine.MapMarkerOptions
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.toLatLng
import ru.beltarel.agrohistory.util.toPoint

class MapboxMapMarkerOptions(internal val nativeOptions: PointAnnotationOptions): MapMarkerOptions{
    /**
     * Starts as a freshly generated GUID, so each options object has its own id unless one is set.
     */
    override var id: String = U.generateNewGUID()
    /**
     * Held weakly, so icon can return null once nothing else keeps the bitmap alive.
     */
    private var rawBitmap = WeakReference<Bitmap?>(null)

    override fun id(id: String): MapMarkerOptions {
        return super.id(id)
    }

    override fun position(position: GeoCoord): MapMarkerOptions {
        nativeOptions.withPoint(position.toLatLng().toPoint())
        return this
    }

    override fun icon(bitmap: Bitmap?): MapMarkerOptions {
        if(bitmap != null)
            nativeOptions.withIconImage(bitmap)
        rawBitmap = WeakReference(bitmap)
        return this
    }

    override fun anchor(anchor: IconAnchor): MapMarkerOptions {
        nativeOptions.withIconAnchor(anchor)
        return this
    }

    override fun draggable(draggable: Boolean): MapMarkerOptions {
        nativeOptions.withDraggable(draggable)
        return this
    }

    override fun zIndex(zIndex: Double): MapMarkerOptions {
        nativeOptions.withSymbolSortKey(zIndex)
        return this
    }

    override fun alpha(alphaLevel: Double): MapMarkerOptions {
        nativeOptions.withIconOpacity(alphaLevel)
        return this
    }

    /**
     * Null when no point has been set; otherwise the point is converted back through LatLng into a
     * GeoCoord.
     */
    override val position get() = nativeOptions.getPoint()?.toLatLng()?.let { GeoCoord.fromLatLng(it) }

    override val icon get() = rawBitmap.get()

    override val anchor get() = nativeOptions.iconAnchor

    override val draggable get() = nativeOptions.getDraggable()

    override val zIndex get() = nativeOptions.symbolSortKey

    override val alpha get() = nativeOptions.iconOpacity
}
