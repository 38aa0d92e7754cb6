/*
 * Declares a ground overlay handle whose only exposed member is its string id.
 */
package ru.beltarel.agrohistory.frg.map.engine

interface MapGroundOverlay {
    val id: String
}
