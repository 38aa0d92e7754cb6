/*
 * Forwards a detected shape and location to the fragment's setAutodetectedField, storing the
 * location as lastLocation only when that returns true.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.location.Location
import ru.beltarel.agrohistory.frg.map.DrawableShape

class LocationResultCallback(
    private val fragment: FitAnAddFragment
) : Function2<DrawableShape?, Location, Unit> {
    override fun invoke(shape: DrawableShape?, location: Location) {
        if (fragment.setAutodetectedField(shape, location)) {
            fragment.lastLocation = location
        }
    }
}
