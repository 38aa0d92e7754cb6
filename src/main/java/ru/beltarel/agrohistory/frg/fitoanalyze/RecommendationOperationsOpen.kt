/*
 * Click handler that navigates from a recommendation to its linked operations through
 * MainActivity, choosing the target screen by how many operations the recommendation carries.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.frg.agroper.AgroperCardFragment
import ru.beltarel.agrohistory.frg.agroper.AgroperListFragment
import ru.beltarel.agrohistory.obj.Recommendation

internal class RecommendationOperationsOpen(
    private val recommendation: Recommendation,
    private val listFragment: FitAnListFragment,
) : () -> Unit {
    override fun invoke() {
        val operations = recommendation.operations

        // A single operation opens its card, several open the list filtered by the recommendation
        if (operations != null && operations.size == 1) {
            val cardFragment =
                AgroperCardFragment.newInstance(1, operations[0].agroperId, null, null)
            (listFragment.activity as MainActivity).setCurrentFragment(cardFragment, true, null)
        } else if (operations != null && operations.size > 1) {
            // The list screen gets the recommendation id, not the operations themselves, to filter
            // by.
            val agroperListFragment =
                AgroperListFragment.newInstance(null, recommendation.id)
            (listFragment.activity as MainActivity).setCurrentFragment(agroperListFragment, true, null)
        }
    }
}
