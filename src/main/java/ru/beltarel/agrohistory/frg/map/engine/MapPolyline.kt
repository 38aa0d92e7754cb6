/*
 * Base class for a map polyline with a fixed id, an optional caller tag, mutable points and a
 * colour setter.
 */
package ru.beltarel.agrohistory.frg.map.engine

import ru.beltarel.agrohistory.obj.GeoCoord

abstract class MapPolyline(val id: String) {

    var tag: Any? = null

    abstract var points: List<GeoCoord>

    abstract fun setColor(color: Int)
}
