/*
 * Sets out a chainable builder for polygon settings, with every setter returning the options for
 * the next call. Points can be appended one at a time or as a collection.
 */
package ru.beltarel.agrohistory.frg.map.engine

import ru.beltarel.agrohistory.obj.GeoCoord

interface MapPolygonOptions {

    fun id(id: String): MapPolygonOptions {
        // Assigns through the abstract id property, so implementations must back it with a setter.
        this.id = id
        return this
    }

    var id: String

    fun clickable(clickable: Boolean): MapPolygonOptions

    fun geodesic(geodesic: Boolean): MapPolygonOptions

    fun strokeWidth(width: Double): MapPolygonOptions
    /**
     * Float overloads of strokeWidth and zIndex widen to Double and delegate to the abstract
     * Double versions.
     */
    fun strokeWidth(width: Float): MapPolygonOptions = strokeWidth(width.toDouble())

    fun fillColor(color: Int): MapPolygonOptions

    fun strokeColor(color: Int): MapPolygonOptions

    fun zIndex(zIndex: Double): MapPolygonOptions
    fun zIndex(zIndex: Float): MapPolygonOptions = zIndex(zIndex.toDouble())

    fun add(point: GeoCoord): MapPolygonOptions

    fun addAll(points: Collection<GeoCoord>): MapPolygonOptions
}
