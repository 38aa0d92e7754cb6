/*
 * Reacts to group spinner selections by storing the chosen group's guid and rebuilding the card
 * fragment's subtype list.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.commons.adapters.DefaultSpinnerAdapter

class GroupSpinnerListener(
    private val groupAdapter: DefaultSpinnerAdapter,
    private val fragment: AgroperCardFragment
) : OnItemSelectedListener {

    override fun onItemSelected(view: View?, position: Int, id: Long) {
        // A null item, or one without a guid, gives a null group id, which still counts as a
        // change if a group was stored before.
        val item = groupAdapter.getItem(position) as DefaultSpinnerAdapter.DefaultSpinnerItem?
        val guid = item?.guid
        // Subtypes are rebuilt when the group changes or a rebuild was requested
        if (guid != fragment.vm.selectedGroupId || fragment.forceInitSubtype) {
            // Stored first because the rebuild below reads the group id back from selectedGroupId.
            fragment.vm.selectedGroupId = guid
            // Cleared before the rebuild, so one request causes one rebuild, even when the same
            // group is chosen again.
            fragment.forceInitSubtype = false
            fragment.initAgroperSubtypes(
                typeId = null,
                groupId = fragment.vm.selectedGroupId,
                force = true,
            )
        }
    }

    override fun onNothingSelected() {}

}
