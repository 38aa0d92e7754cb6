/*
 * Reacts to a field chosen in the fragment's searchable spinner by updating the fragment's view
 * model and then refreshing the subtype and operation spinners.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.StringSearchableItem
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter

class FieldSpinnerListener(private val fragment: EditRemainingFragment) : OnItemSelectedListener {
    override fun onItemSelected(view: View, position: Int, id: Long) {
        // A different adapter type or a missing item yields null, which listOfNotNull turns into
        // an empty selection.
        val adapter = (fragment._binding.spnField.adapter as? CropfieldSpinnerAdapter)?.getItem(position)?.data
        fragment.vm.selectedFields = listOfNotNull(adapter)
        // Allowed groups come from the cached cropfield of the first selected field; with no field
        // or no cache hit they become null.
        fragment.vm.allowedGroupsAndSubtypes = fragment.vm
            .selectedFields
            .firstOrNull()
            ?.cropfieldId
            ?.let { AgrohistoryApp.objectsCache.getCropfield(it)?.allowedAgroperGroupsAndSubtypes }
        fragment.initSubtypes()
        if (fragment.vm.selectedSubtypeId != null && fragment.vm.selectedFields.isNotEmpty()) {
            fragment._binding.spnOperation.isEnabled = true
            // Keeps operations with status 1 or 2 whose field and subtype both match the current
            // selection.
            val operations = fragment.vm.agropers.value.orEmpty().filter { agroper ->
                (agroper.statusId == 2 || agroper.statusId == 1) && agroper.cropfieldId == fragment.vm.selectedFields.first().cropfieldId && agroper.subtypeId == fragment.vm.selectedSubtypeId
            }.map { agroper ->
                StringSearchableItem(agroper.agroperId, agroper.fullInfo)
            }
            fragment.initOperation(operations)
        }
    }

    override fun onNothingSelected() {
    }
}
