/*
 * Specializes MapManager for Google Maps by supplying a GoogleMapFragment, created once per
 * manager, as its view provider.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import android.os.Bundle
import ru.beltarel.agrohistory.frg.map.engine.MapManager

class GoogleMapManager(savedState: Bundle?) : MapManager(savedState) {

    override val mapViewProvider: GoogleMapFragment = GoogleMapFragment()
}
