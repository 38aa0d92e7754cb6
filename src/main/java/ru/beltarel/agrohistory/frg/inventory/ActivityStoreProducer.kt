/*
 * Returns the hosting activity's view-model store; requireActivity throws when the fragment is not
 * attached.
 */
package ru.beltarel.agrohistory.frg.inventory

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProducer(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
