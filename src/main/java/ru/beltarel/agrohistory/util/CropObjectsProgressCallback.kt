/*
 * Reports crop object loading progress to MapProgress on the main thread. The bar's maximum is the
 * reported total plus the cadaster count.
 */
package ru.beltarel.agrohistory.util

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.obj.MapProgress

internal class CropObjectsProgressCallback(
    private val max: Ref.IntRef,
    private val cadastersCount: Int
) : U.OnProgressCallback {
    var previousPercents = 0

    override fun total(element: Int) {
        max.element = element
        MainScope().launch(Dispatchers.Main) {
            MapProgress.setMax(element + cadastersCount)
        }
    }

    override fun progress(percents: Int): Boolean {
        // Skips posting a UI update when the percentage has not changed.
        if (percents != previousPercents) {
            MainScope().launch(Dispatchers.Main) {
                // Converts a percentage into an item count, e.g. 40 percent of a total of 250
                // gives 100. This value never exceeds max.element, so the cadaster share of the
                // bar stays unfilled by this callback.
                MapProgress.progress(percents * max.element / 100)
            }
        }
        previousPercents = percents
        return false
    }
}
