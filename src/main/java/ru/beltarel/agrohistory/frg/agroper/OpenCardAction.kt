/*
 * Opens a card fragment built with 0, no operation id and the view model's cropfieldId, then hands
 * it to the hosting MainActivity.
 */
package ru.beltarel.agrohistory.frg.agroper

import ru.beltarel.agrohistory.MainActivity

internal class OpenCardAction(
    private val model: AgroperListFragment.AgroperListFragmentViewModel?,
    private val agroperListFragment: AgroperListFragment
) : () -> Unit {
    override fun invoke() {
        // A null model gives a null cropfieldId here, and the cast below throws if the fragment
        // has no MainActivity.
        val frg = AgroperCardFragment.newInstance(
            0,
            null, model?.cropfieldId
        )
        (agroperListFragment.activity as MainActivity).setCurrentFragment(
            frg, true, null
        )
    }
}
