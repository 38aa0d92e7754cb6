/*
 * Formats pie chart values as rounded percent labels and leaves small slices without a label.
 */
package ru.beltarel.agrohistory.commons

import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter

import kotlin.math.roundToInt

class CulturesChartValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // A value of 4 or less gives an empty label, and 12.6 gives "13 %".
        return if (value > 4) "${value.roundToInt()} %" else ""
    }

    override fun getPieLabel(value: Float, pieEntry: PieEntry): String {
        return getFormattedValue(value)
    }
}
