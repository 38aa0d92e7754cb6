/*
 * Base class for a map marker with a fixed id, a mutable position, and setters for visibility and
 * rotation.
 */
package ru.beltarel.agrohistory.frg.map.engine

import ru.beltarel.agrohistory.obj.GeoCoord

abstract class MapMarker(val id: String) {

    abstract var position: GeoCoord

    abstract fun setVisibility(visible: Boolean)

    abstract fun setRotation(rotation: Double)
}
