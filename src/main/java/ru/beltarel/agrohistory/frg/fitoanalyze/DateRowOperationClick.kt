/*
 * Handles a tap on the operations link by opening either the only operation's card or a list of
 * the recommendation's operations. Either screen is opened through
 * MainActivity.setCurrentFragment.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.runtime.State
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.frg.agroper.AgroperCardFragment
import ru.beltarel.agrohistory.frg.agroper.AgroperListFragment
import ru.beltarel.agrohistory.obj.Recommendation

internal class DateRowOperationClick(
    private val recommendationFragment: RecommendationFragment,
    private val state: State<Recommendation?>
) : () -> Unit {
    override fun invoke() {
        // With exactly one operation, its card opens directly by agroperId. With two or more, the
        // list opens using the recommendation id. With zero operations or a null list, nothing
        // happens.
        if (state.value?.operations?.size == 1) {
            val fr = AgroperCardFragment.newInstance(
                1,
                state.value!!.operations!![0].agroperId,
                null,
                null
            )
            (recommendationFragment.activity as MainActivity).setCurrentFragment(fr, true, null)
        } else if ((state.value?.operations?.size ?: 0) > 1) {
            val fragment = AgroperListFragment.newInstance(null, state.value!!.id)
            (recommendationFragment.activity as MainActivity).setCurrentFragment(fragment, true, null)
        }
    }
}
