/*
 * Receives a located shape and position, and records the location as lastLocation only when the
 * fragment accepts it as the autodetected field.
 */
package ru.beltarel.agrohistory.frg.croppile

import android.location.Location
import ru.beltarel.agrohistory.frg.map.DrawableShape

internal class CropPileFragmentLocationResultHandler(
    private val fragment: CropPileFragment
): (DrawableShape?, Location) -> Unit {

    override fun invoke(shape: DrawableShape?, location: Location) {
        if (fragment.setAutodetectedField(shape, location)) {
            fragment.lastLocation = location
        }
    }

}
