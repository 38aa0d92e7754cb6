/*
 * Color lambda that ignores its Int argument and returns the textColorDark color resource inside a
 * replaceable group. Its group key is distinct from the keys of the other instruction color
 * lambdas. Its start and end group calls and its guarded trace calls must stay balanced on every
 * path.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import ru.beltarel.agrohistory.R

internal val InstructionStageTextColor: (Int, Composer, Int) -> Color = { _, composer, changed ->
    composer.startReplaceableGroup(1588980163)
    if (isTraceInProgress()) traceEventStart(
        1588980163, changed, -1,
        "ru.beltarel.agrohistory.frg.directory.DirectoryItemFragment.InstructionRow.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DirectoryItemFragment.kt:191)"
    )
    val res = colorResource(R.color.textColorDark, composer, 0)
    if (isTraceInProgress()) traceEventEnd()
    composer.endReplaceableGroup()
    res
}
