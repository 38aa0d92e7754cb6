/*
 * Click handler behind the add link: it opens AgroperCardFragment for a new entry and passes it
 * the current recommendation.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.runtime.State
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.frg.agroper.AgroperCardFragment
import ru.beltarel.agrohistory.obj.Recommendation

internal class AgroperRowAddAction(
    private val fragment: RecommendationFragment,
    private val recommendationState: State<Recommendation?>
) : Function0<Unit> {

    /**
     * The state is read at click time, so the latest recommendation is passed, and it may be null.
     */
    override fun invoke() {
        val newFragment = AgroperCardFragment.newInstance(
            0,
            null,
            null,
            recommendationState.value
        )
        (fragment.activity as MainActivity).setCurrentFragment(newFragment, true, null)
    }
}
