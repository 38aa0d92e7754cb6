/*
 * Supplies the map fragment and a nullable callback that receives the MapProvider once the map has
 * loaded.
 */
package ru.beltarel.agrohistory.frg.map.engine

import androidx.fragment.app.Fragment

interface MapViewProvider {
    fun getFragment(): Fragment
    var onMapLoaded: ((MapProvider) -> Unit)?
}
