/*
 * Opens a RecommendationFragment for the clicked recommendation through MainActivity; the cast
 * throws if the fragment's activity is not a MainActivity.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.obj.Recommendation

internal class RecommendationOpen(
    private val fragment: FitAnListFragment,
) : (Recommendation) -> Unit {
    override fun invoke(it: Recommendation) {
        (fragment.activity as MainActivity).setCurrentFragment(
            RecommendationFragment.newInstance(1, it),
            true,
            null,
        )
    }
}
