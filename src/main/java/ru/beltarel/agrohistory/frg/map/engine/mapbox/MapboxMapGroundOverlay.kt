/*
 * Carries only the identifier that MapGroundOverlay requires, for the Mapbox engine.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import ru.beltarel.agrohistory.frg.map.engine.MapGroundOverlay

class MapboxMapGroundOverlay(
    override val id: String
): MapGroundOverlay {
}
