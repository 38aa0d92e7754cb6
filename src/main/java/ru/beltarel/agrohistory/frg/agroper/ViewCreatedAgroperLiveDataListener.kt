/*
 * Delivers a LiveData of Agroper lists to the fragment's observeAgroperLiveData as is.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.LiveData
import ru.beltarel.agrohistory.obj.Agroper

internal class ViewCreatedAgroperLiveDataListener(
    private val fragment: AgroperListFragment
): (LiveData<List<Agroper>>) -> Unit {
    override fun invoke(agroperLiveData: LiveData<List<Agroper>>) {
        fragment.observeAgroperLiveData(agroperLiveData)
    }
}
