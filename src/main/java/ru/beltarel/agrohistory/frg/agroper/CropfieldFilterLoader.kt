/*
 * Builds the cropfield filter adapter for the operations list once the cached cropfields arrive,
 * keeping only those whose ids are in the given list. A saved comma-separated selection is put
 * back onto the new adapter. If none of it stays checked, the saved filter is cleared, the data is
 * reloaded and the new LiveData goes to onDataReloaded. The view model ends up holding this single
 * adapter.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.adapters.CropfieldFilterSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

internal class CropfieldFilterLoader(
    private val viewLifecycleOwner: LifecycleOwner,
    private val viewModel: AgroperListFragment.AgroperListFragmentViewModel,
    private val onDataReloaded: (LiveData<List<Agroper>>) -> Unit
) : (List<String>) -> Unit {
    override fun invoke(fldList: List<String>) {
        AgrohistoryApp.objectsCache.getCropfieldsWithStyleSimpleAsync(
            viewLifecycleOwner, true,
            Observer<Array<CropfieldWithStyleSimple>> { cropfieldsWithStyleSimple ->
                val csSpinAdapter = CropfieldFilterSpinnerAdapter(
                    cropfieldsWithStyleSimple.filter { item ->
                        fldList.contains(item.cropfieldId)
                    }
                    .map { CropfieldSpinnerAdapter.CropfieldSpinnerItem(it, false) }
                    .toTypedArray(),
                    viewLifecycleOwner
                )

                if (viewModel.filteredCropfields.isNotEmpty()) {
                    // The saved ids are split on commas, so "a,b" asks the adapter to check a and
                    // b.
                    csSpinAdapter.setCheckedItems(viewModel.filteredCropfields.split(",").toTypedArray())
                    if (csSpinAdapter.getCheckedItems().isEmpty()) {
                        viewModel.filteredCropfields = ""
                        viewModel.reloadData {
                            onDataReloaded(it)
                        }
                    }
                }

                // Clearing before adding leaves exactly one adapter, so repeated calls replace it
                // instead of adding more.
                if (!viewModel.adapters.isNullOrEmpty())
                    viewModel.adapters.clear()
                viewModel.adapters.add(csSpinAdapter)
            }
        )
    }
}
