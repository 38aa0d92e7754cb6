/*
 * Binds one recommendation to a click handler, so a no-argument callback can pass that
 * recommendation on.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.obj.Recommendation

internal class RecommendationItemClick(
    private val onItemClicked: (Recommendation) -> Unit,
    private val recommendation: Recommendation
) : () -> Unit {
    override fun invoke() = onItemClicked(recommendation)
}
