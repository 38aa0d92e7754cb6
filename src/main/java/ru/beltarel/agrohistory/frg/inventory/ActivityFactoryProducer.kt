/*
 * Returns the hosting activity's default view-model factory on each call; requireActivity throws
 * when no activity is attached.
 */
package ru.beltarel.agrohistory.frg.inventory

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProducer(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
