/*
 * Color lambda that ignores its Int argument and returns the textColorDark color resource, read
 * inside its own replaceable group. The start and end group calls must stay paired on every path.
 * The trace start and end are both guarded by isTraceInProgress, so they stay paired as well.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import ru.beltarel.agrohistory.R

internal val InstructionCultureTextColor: (Int, Composer, Int) -> Color = { _, composer, changed ->
    composer.startReplaceableGroup(-1032301583)
    if (isTraceInProgress()) traceEventStart(
        -1032301583, changed, -1,
        "ru.beltarel.agrohistory.frg.directory.DirectoryItemFragment.InstructionRow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DirectoryItemFragment.kt:179)"
    )
    val res = colorResource(R.color.textColorDark, composer, 0)
    if (isTraceInProgress()) traceEventEnd()
    composer.endReplaceableGroup()
    res
}
