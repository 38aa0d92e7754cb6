/*
 * Returns the host activity's ViewModelStore, so ViewModels obtained through it live at activity
 * scope.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(private val thisActivityViewModels: Fragment) :
    Function0<ViewModelStore> {
    override fun invoke() = thisActivityViewModels.requireActivity().viewModelStore
}
