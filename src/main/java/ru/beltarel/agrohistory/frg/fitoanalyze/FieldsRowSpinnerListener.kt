/*
 * Turns the spinner library's single-item callback into a list callback: any pick forwards every
 * item currently checked in the adapter, not just the one at position.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

class FieldsRowSpinnerListener internal constructor(
    private val onItemsSelected: (List<CropfieldWithStyleSimple>) -> Unit,
    private val cropfieldsAdapter: CropfieldSpinnerAdapter
) : OnItemSelectedListener {

    override fun onItemSelected(selectedView: View?, position: Int, id: Long) {
        onItemsSelected(cropfieldsAdapter.checkedItems)
    }

    /**
     * Clearing the selection triggers no callback.
     */
    override fun onNothingSelected() {
    }
}
