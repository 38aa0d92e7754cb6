/*
 * Renders the instructions row at the end of the directory item's list. On each call it either
 * skips its group or passes the loaded item and a new DirectoryItemScrollLaunch to the fragment's
 * InstructionRow. The scroll callback gets the same list state and params list that laid out the
 * rows above, so it can find the instructions row by its index.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import kotlin.Pair

import ru.beltarel.agrohistory.obj.DirectoryItemFull

internal class DirectoryItemInstructionsContent(
    private val fragment: DirectoryItemFragment,
    private val full: DirectoryItemFull,
    private val paramsListState: LazyListState,
    private val params: List<Pair<Int, Any>>?
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer, changed: Int
    ) {
        // When the change flags match this pattern and the composer is skipping, the earlier
        // output is kept through skipToGroupEnd and InstructionRow is not called.
        if (changed and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(
                1107462674, changed, -1,
                "ru.beltarel.agrohistory.frg.directory.DirectoryItemFragment.DirectoryItemScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DirectoryItemFragment.kt:106)"
            )
            fragment.InstructionRow(
                full,
                DirectoryItemScrollLaunch(fragment, paramsListState, params), composer, 512
            )
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
