/*
 * Handles a field choice in the searchable spinner by rebuilding the view model's selected fields.
 * From the first selected field it then works out the allowed operation groups and subtypes and
 * whether unscheduled operations are enabled. Finally it reinitialises the fragment's group and
 * subtype pickers.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.databinding.SubfragmentAgroperInfoBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.AgroperType

class CropfieldSelectionListener(private val binding: SubfragmentAgroperInfoBinding, private val fragment: AgroperCardFragment) : OnItemSelectedListener {
    override fun onItemSelected(view: View?, position: Int, id: Long) {
        @Suppress("UNCHECKED_CAST") val cropfieldAdapter = binding.spnAgroperField.adapter as? CropfieldSpinnerAdapter
        // With a recommendation, all checked items are taken and position is ignored. Otherwise
        // only the item at position is wrapped in a one-element list. A missing adapter or item
        // gives an empty list.
        if (fragment.vm.recommendation != null) fragment.vm.selectedFields = cropfieldAdapter?.checkedItems ?: emptyList()
        else fragment.vm.selectedFields = cropfieldAdapter?.getItem(position)?.data?.let { listOf(it) } ?: emptyList()
        // Restrictions come from the first selected field only and are set to null for unscheduled
        // operations.
        fragment.vm.allowedGroupsAndSubtypes = if (!fragment.vm.unscheduled) (fragment.vm.selectedFields.firstOrNull()?.cropfieldId?.let { AgrohistoryApp.objectsCache.getCropfield(it) })?.allowedAgroperGroupsAndSubtypes else null
        // True only when the first field's layer binding has
        // denyOperationsCreationWithoutTechnology set; any null along the chain gives false.
        binding.enableUnscheduled = AgrohistoryApp.objectsCache.getCropfield(fragment.vm.selectedFields.firstOrNull()?.cropfieldId)?.layerId?.let {
            AppDb.getInstance().DAO().loadBindingLayer(it)?.denyOperationsCreationWithoutTechnology
        } ?: false
        // The hint asking for a minimum length of 5 is shown only when that flag holds and the
        // operation is unscheduled.
        binding.edtAgroperComment.hint = if (binding.enableUnscheduled == true && fragment.vm.unscheduled) AgrohistoryApp.getStringRes(R.string.note_with_min_length, 5) else AgrohistoryApp.getStringRes(R.string.note)
        // Groups are rebuilt before subtypes, which then read the view model's selectedGroupId.
        fragment.initAgroperGroups(null)
        fragment.initAgroperSubtypes((binding.spnAgroperType.selectedItem as AgroperType?)?.id, fragment.vm.selectedGroupId, true)
    }


    override fun onNothingSelected() {}

}
