/*
 * Change handler for the width input: each edit goes through the formatter's cleanup before it is
 * stored as the view model's width.
 */
package ru.beltarel.agrohistory.frg.croppile

import ru.beltarel.agrohistory.commons.DecimalFormatter

internal class CropPileFragmentWidthRowChange(
    private val model: CropPileViewModel,
    private val decimalFormatter: DecimalFormatter
): (String) -> Unit {

    override fun invoke(value: String) {
        model.width = decimalFormatter.cleanup(value)
    }

}
