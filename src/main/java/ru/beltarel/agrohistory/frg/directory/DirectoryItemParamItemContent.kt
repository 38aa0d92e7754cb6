/*
 * Draws one params row of the lazy column for the given index by passing params[index] to the
 * fragment's ParamRow. It first adds to the change flags whether the index changed, then either
 * skips the group or draws the row between optional trace markers.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import kotlin.Pair

internal class DirectoryItemParamItemContent(
    private val params: List<Pair<Int, Any>>?,
    private val fragment: DirectoryItemFragment
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope, index: Int,
        composer: Composer, changed: Int
    ) {
        // Mark the index as changed or unchanged unless the caller already did
        val dirty = if (changed and 0x70 == 0)
            changed or (if (composer.changed(index)) 0x20 else 0x10)
        else changed
        // The group is skipped only when the flags show no relevant change and the composer allows
        // skipping; otherwise the row is drawn again.
        if (dirty and 0x2d1 == 0x90 && composer.skipping
        ) composer.skipToGroupEnd()
        else {
            if (isTraceInProgress()) traceEventStart(
                187461014, changed, -1,
                "ru.beltarel.agrohistory.frg.directory.DirectoryItemFragment.DirectoryItemScreen.<anonymous>.<anonymous>.<anonymous> (DirectoryItemFragment.kt:99)"
            )
            // The item count comes from params.size, so a null list produces no calls, and an
            // index outside the list would throw from get.
            val item = params?.get(index)
            if (item != null) fragment.ParamRow(item, composer, 72)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
