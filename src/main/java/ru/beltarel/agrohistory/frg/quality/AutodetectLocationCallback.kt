/*
 * Hands an autodetected shape, which may be null, to the fragment. It stores the location only
 * when the fragment accepts that shape as the field.
 */
package ru.beltarel.agrohistory.frg.quality

import android.location.Location
import ru.beltarel.agrohistory.frg.map.DrawableShape

internal class AutodetectLocationCallback(
    private val fragment: QualityEvaluationAddFragment,
) : (DrawableShape?, Location) -> Unit {

    override fun invoke(shape: DrawableShape?, location: Location) {
        // When setAutodetectedField returns false, lastLocation keeps its previous value.
        if (fragment.setAutodetectedField(shape)) {
            fragment.lastLocation = location
        }
    }
}
