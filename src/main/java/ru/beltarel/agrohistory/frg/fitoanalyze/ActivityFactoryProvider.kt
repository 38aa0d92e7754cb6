/*
 * Returns the host activity's default ViewModel factory, looked up on every invocation.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProvider(private val thisActivityViewModels: Fragment) :
    Function0<ViewModelProvider.Factory> {
    /**
     * Throws when the fragment is unattached.
     */
    override fun invoke() = thisActivityViewModels.requireActivity().defaultViewModelProviderFactory
}
