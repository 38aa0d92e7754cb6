/*
 * Handles a tap on an operation in the by-type list by building a card fragment for that
 * operation's id and handing it to the hosting MainActivity.
 */
package ru.beltarel.agrohistory.frg.agroper

import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.obj.Agroper

internal class AgroperByTypeItemClick(private val agroperListFragment: AgroperListFragment) :
    (Agroper) -> Unit {
    override fun invoke(agroper: Agroper) {
        // Needs the fragment to be attached to a MainActivity at tap time, because the cast below
        // throws otherwise.
        val frg = AgroperCardFragment.newInstance(
            1,
            agroper.agroperId, null
        )
        (agroperListFragment.activity as MainActivity).setCurrentFragment(
            frg, true, null
        )
    }
}
