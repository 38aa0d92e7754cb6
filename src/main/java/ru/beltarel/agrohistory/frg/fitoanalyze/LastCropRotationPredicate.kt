/*
 * Matches crop rotation entries from exactly one year before the given year, so the test is year
 * minus one.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.obj.CropRotationWithStyle

internal class LastCropRotationPredicate(val year: Int) : (CropRotationWithStyle) -> Boolean {
    override fun invoke(it: CropRotationWithStyle): Boolean = it.year == year - 1
}
