/*
 * Predicate that keeps only crop rotation entries whose year equals the given year.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.obj.CropRotationWithStyle

internal class CurrentCropRotationPredicate(val year: Int) : (CropRotationWithStyle) -> Boolean {
    override fun invoke(it: CropRotationWithStyle): Boolean = it.year == year
}
