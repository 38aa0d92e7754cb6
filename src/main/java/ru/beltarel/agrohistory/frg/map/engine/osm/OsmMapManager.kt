/*
 * Map manager for the osmdroid engine: it owns the OSM map fragment and, when constructed, loads
 * osmdroid's global Configuration from the app context and preferences before the fragment's view
 * exists.
 */
package ru.beltarel.agrohistory.frg.map.engine.osm

import android.os.Bundle

import org.osmdroid.config.Configuration

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.engine.MapManager

class OsmMapManager(savedState: Bundle?) : MapManager(savedState) {
    override val mapViewProvider: OsmMapFragment = OsmMapFragment()

    init {
        Configuration.getInstance().load(
            AgrohistoryApp.context,
            AgrohistoryApp.prefs
        )
    }
}
