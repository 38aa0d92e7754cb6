/*
 * Implements the engine's builder-style MapMarkerOptions on top of a Google Maps MarkerOptions.
 * Each setter writes to the native options and returns this for chaining. Each getter reads the
 * value back, converting types as needed. Only the icon is also stored separately as a raw Bitmap,
 * because the native options hold it as a BitmapDescriptor, which this code never reads back.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import ru.beltarel.agrohistory.frg.map.engine.MapMarkerOptions
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.anchor
import ru.beltarel.agrohistory.util.getIconAnchor

class GoogleMapMarkerOptions(
    val nativeOptions: MarkerOptions
) : MapMarkerOptions {

    /**
     * A fresh GUID is generated per instance unless it is reassigned; CommonClusterItem exposes
     * this value as entityId.
     */
    override var id: String = U.generateNewGUID()

    private var rawBitmap: Bitmap? = null

    override val position: GeoCoord
        get() = GeoCoord.fromLatLng(nativeOptions.position)

    override val anchor: IconAnchor
        get() = nativeOptions.getIconAnchor()

    override val draggable: Boolean
        get() = nativeOptions.isDraggable

    /**
     * The native z-index is a Float, so zIndex(1.1) stores 1.1f and reads back as a Double that is
     * not exactly 1.1.
     */
    override val zIndex: Double
        get() = nativeOptions.zIndex.toDouble()

    override val alpha: Double
        get() = nativeOptions.alpha.toDouble()

    override val icon: Bitmap?
        get() = rawBitmap

    override fun position(position: GeoCoord): MapMarkerOptions {
        nativeOptions.position(position.toLatLng())
        return this
    }

    override fun icon(icon: Bitmap?): MapMarkerOptions {
        // A null icon clears the native icon. rawBitmap is updated in both branches so that the
        // icon getter stays in step with the native options.
        icon?.let {
            nativeOptions.icon(BitmapDescriptorFactory.fromBitmap(it))
        } ?: nativeOptions.icon(null)
        rawBitmap = icon
        return this
    }

    override fun anchor(anchor: IconAnchor): MapMarkerOptions {
        // Resolves to the util anchor extension, which maps the IconAnchor onto native anchor
        // coordinates.
        nativeOptions.anchor(anchor)
        return this
    }

    override fun draggable(draggable: Boolean): MapMarkerOptions {
        nativeOptions.draggable(draggable)
        return this
    }

    override fun zIndex(zIndex: Double): MapMarkerOptions {
        nativeOptions.zIndex(zIndex.toFloat())
        return this
    }

    override fun alpha(alphaLevel: Double): MapMarkerOptions {
        // Narrowing the Double alpha to Float applies the same precision loss as zIndex.
        nativeOptions.alpha(alphaLevel.toFloat())
        return this
    }
}
