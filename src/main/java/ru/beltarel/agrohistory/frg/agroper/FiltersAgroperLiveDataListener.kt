/*
 * Passes a LiveData of Agroper lists straight to the fragment's observeAgroperLiveData, unchanged.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.LiveData
import ru.beltarel.agrohistory.obj.Agroper

internal class FiltersAgroperLiveDataListener (
    private val fragment: AgroperListFragment
): (LiveData<List<Agroper>>) -> Unit {
    override fun invoke(agroperLiveData: LiveData<List<Agroper>>) {
        fragment.observeAgroperLiveData(agroperLiveData)
    }
}
