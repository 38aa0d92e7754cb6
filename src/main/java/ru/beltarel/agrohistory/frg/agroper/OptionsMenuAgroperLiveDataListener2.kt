/*
 * Forwards the given Agroper LiveData to the fragment, which then observes it.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.LiveData
import ru.beltarel.agrohistory.obj.Agroper

internal class OptionsMenuAgroperLiveDataListener2(
    private val fragment: AgroperListFragment
): (LiveData<List<Agroper>>) -> Unit {
    override fun invoke(agroperLiveData: LiveData<List<Agroper>>) {
        fragment.observeAgroperLiveData(agroperLiveData)
    }
}
