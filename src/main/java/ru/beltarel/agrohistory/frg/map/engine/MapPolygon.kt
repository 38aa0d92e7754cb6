/*
 * Base class for a map polygon with a fixed id, an optional caller tag, and setters for
 * visibility, colours and points.
 */
package ru.beltarel.agrohistory.frg.map.engine

import ru.beltarel.agrohistory.obj.GeoCoord

abstract class MapPolygon(val id: String) {

    /**
     * The tag starts as null and can hold any caller object; nothing shown here reads it.
     */
    var tag: Any? = null

    abstract fun setVisibility(visible: Boolean)

    abstract fun setStrokeColor(color: Int)

    abstract fun setFillColor(color: Int)

    abstract fun setPoints(points: List<GeoCoord>)
}
