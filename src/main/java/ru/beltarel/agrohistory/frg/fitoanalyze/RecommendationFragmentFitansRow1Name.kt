/*
 * Supplies a FitanLite's name as the display text.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.obj.FitanLite

internal object RecommendationFragmentFitansRow1Name : (FitanLite) -> CharSequence {
    override fun invoke(it: FitanLite): CharSequence =
        it.name
}
