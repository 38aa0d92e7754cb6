/*
 * Sets out a chainable polyline builder covering width, colour, z-order, points, dashing and
 * dragging. Every setter returns the options for the next call.
 */
package ru.beltarel.agrohistory.frg.map.engine

import ru.beltarel.agrohistory.obj.GeoCoord

interface MapPolylineOptions {

    fun id(id: String): MapPolylineOptions {
        // The default id setter stores through the abstract id property, so that property needs a
        // setter in implementations.
        this.id = id
        return this
    }

    var id: String

    fun clickable(clickable: Boolean): MapPolylineOptions
    fun geodesic(geodesic: Boolean): MapPolylineOptions

    fun width(width: Double): MapPolylineOptions
    /**
     * Float overloads of width and zIndex convert to Double and call the abstract Double versions.
     */
    fun width(width: Float): MapPolylineOptions = width(width.toDouble())
    fun color(color: Int): MapPolylineOptions

    fun zIndex(zIndex: Double): MapPolylineOptions
    fun zIndex(zIndex: Float): MapPolylineOptions = zIndex(zIndex.toDouble())

    fun add(point: GeoCoord): MapPolylineOptions
    fun addAll(points : Collection<GeoCoord>): MapPolylineOptions

    fun dashed(dashed : Boolean) : MapPolylineOptions
    fun draggable(draggable : Boolean) : MapPolylineOptions
}
