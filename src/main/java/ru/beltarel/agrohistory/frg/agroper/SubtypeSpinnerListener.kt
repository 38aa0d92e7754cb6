/*
 * Handles subtype spinner selections: when the chosen subtype's guid differs from the stored one,
 * it stores the new guid and has the card fragment rebuild its groups from that item's data.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.commons.adapters.AgroperSubtypeSpinnerAdapter

class SubtypeSpinnerListener(
    private val subtypeAdapter: AgroperSubtypeSpinnerAdapter,
    private val fragment: AgroperCardFragment
) : OnItemSelectedListener {

    override fun onItemSelected(view: View?, position: Int, id: Long) {
        val subtypeId = (subtypeAdapter.getItem(position) as AgroperSubtypeSpinnerAdapter.AgroperSubtypeSpinnerItem?)?.guid
        // Reselecting the current subtype does nothing, because this listener has no force flag.
        if (subtypeId != fragment.vm.selectedSubtypeId) {
            fragment.vm.selectedSubtypeId = subtypeId
            // A null item passes null data to initAgroperGroups.
            fragment.initAgroperGroups((subtypeAdapter.getItem(position) as AgroperSubtypeSpinnerAdapter.AgroperSubtypeSpinnerItem?)?.data)
        }
    }

    override fun onNothingSelected() {}

}
