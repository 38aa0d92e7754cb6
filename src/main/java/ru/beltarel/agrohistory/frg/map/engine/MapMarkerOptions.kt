/*
 * Sets out a chainable builder for marker settings. Each setter returns the options so calls can
 * be chained, and a matching property reads the value back. Only the id setter and the Float
 * zIndex overload have default bodies.
 */
package ru.beltarel.agrohistory.frg.map.engine

import android.graphics.Bitmap
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import ru.beltarel.agrohistory.obj.GeoCoord

interface MapMarkerOptions {

    fun position(position: GeoCoord): MapMarkerOptions
    val position: GeoCoord?

    fun id(id: String): MapMarkerOptions {
        // The default id setter writes through the abstract id property, so an implementation must
        // give that property a setter.
        this.id = id
        return this
    }

    var id: String

    fun zIndex(zIndex: Double): MapMarkerOptions
    /**
     * Widens the Float to Double, so implementations handle only the Double overload.
     */
    fun zIndex(zIndex: Float): MapMarkerOptions = zIndex(zIndex.toDouble())
    val zIndex: Double?

    fun anchor(anchor: IconAnchor): MapMarkerOptions
    val anchor: IconAnchor?

    fun alpha(alphaLevel: Double): MapMarkerOptions
    val alpha: Double?

    fun draggable(draggable: Boolean): MapMarkerOptions
    val draggable: Boolean

    fun icon(bitmap: Bitmap?): MapMarkerOptions
    val icon: Bitmap?
}
