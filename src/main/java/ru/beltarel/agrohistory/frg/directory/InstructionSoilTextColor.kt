/*
 * Color lambda that ignores its Int argument and returns the textColorDark color resource inside a
 * replaceable group. Its group key differs from the keys of the culture and stage color lambdas,
 * so the composer can tell the three groups apart. Its start and end group calls, and its guarded
 * trace calls, must stay paired.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import ru.beltarel.agrohistory.R

internal val InstructionSoilTextColor: (Int, Composer, Int) -> Color = { _, composer, changed ->
    composer.startReplaceableGroup(-1468216820)
    if (isTraceInProgress()) traceEventStart(
        -1468216820, changed, -1,
        "ru.beltarel.agrohistory.frg.directory.DirectoryItemFragment.InstructionRow.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DirectoryItemFragment.kt:204)"
    )
    val res = colorResource(R.color.textColorDark, composer, 0)
    if (isTraceInProgress()) traceEventEnd()
    composer.endReplaceableGroup()
    res
}
