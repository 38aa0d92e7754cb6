/*
 * Reacts to a subtype chosen in the searchable spinner by storing its guid on the fragment's view
 * model. When a field is also selected, it turns on the operation spinner and fills it with the
 * matching operations. Only the first selected field decides which operations qualify.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.commons.StringSearchableItem
import ru.beltarel.agrohistory.commons.adapters.AgroperSubtypeSpinnerAdapter

class SubtypeSelectedListener(
    private val subtypeAdapter: AgroperSubtypeSpinnerAdapter,
    private val fragment: EditRemainingFragment
) : OnItemSelectedListener {

    override fun onItemSelected(
        view: View,
        position: Int,
        id: Long
    ) {
        // A null item at this position gives a null guid, and that clears the selected subtype.
        val newVal = (subtypeAdapter.getItem(position) as AgroperSubtypeSpinnerAdapter.AgroperSubtypeSpinnerItem?)?.guid
        // The view model property is written only when the value changes, so choosing the same
        // subtype again leaves it untouched.
        if (newVal != fragment.vm.selectedSubtypeId) {
            fragment.vm.selectedSubtypeId = newVal
        }

        // With no subtype or no field selected, the operation spinner keeps its current enabled
        // state and items.
        if (fragment.vm.selectedSubtypeId != null && fragment.vm.selectedFields.isNotEmpty()) {
            fragment._binding.spnOperation.isEnabled = true
            val allAgropers = fragment.vm.agropers.value ?: listOf()
            // Planned operations in an active status on the selected field with the selected subtype
            val curOperations = allAgropers.filter {
                val isPlanned = it.suboperations.any { so -> so.plan_type == 1 }
                val isCurrentState = it.statusId == 1 || it.statusId == 2
                isPlanned && isCurrentState &&
                        it.cropfieldId == fragment.vm.selectedFields.first().cropfieldId &&
                        it.subtypeId == fragment.vm.selectedSubtypeId
            }
            // Each spinner item pairs an agroper id with its full info text.
            fragment.initOperation(curOperations.map { StringSearchableItem(it.agroperId, it.fullInfo) })
        }
    }

    override fun onNothingSelected() {
    }
}
