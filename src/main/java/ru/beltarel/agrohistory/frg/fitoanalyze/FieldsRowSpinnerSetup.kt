/*
 * Prepares a SearchableSpinner for field selection by binding the adapter, clearing the selection
 * and then attaching a new FieldsRowSpinnerListener.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

internal class FieldsRowSpinnerSetup(
    private val vm: RecommendationViewModel,
    private val cropfieldsAdapter: CropfieldSpinnerAdapter,
    private val onItemsSelected: (List<CropfieldWithStyleSimple>) -> Unit
)  : (SearchableSpinner) -> Unit {
    override fun invoke(spnr: SearchableSpinner) {
        // In test mode the spinner view is left untouched.
        if (vm.testMode) return

        SearchableSpinnerAdapter.initSpinner(spnr, cropfieldsAdapter)
        // The listener is removed before the reset, so setting the selection to -1 cannot be
        // reported through an attached listener.
        spnr.setOnItemSelectedListener(null)
        spnr.setSelectedItem(-1)
        spnr.setOnItemSelectedListener(
            FieldsRowSpinnerListener(
                onItemsSelected,
                cropfieldsAdapter
            )
        )
    }

}
