/*
 * Copies the guid of the selected spinner cropfield into the view model.
 */
package ru.beltarel.agrohistory.frg.quality

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter

class CropfieldSelectedListener(
    private val fragment: QualityEvaluationAddFragment,
    private val spinner: SearchableSpinner,
): OnItemSelectedListener {
    override fun onItemSelected(v: View?, position: Int, id: Long) {
        // The item is read from the spinner, and position is ignored. An item that is not a
        // CropfieldSpinnerItem sets the id to null.
        fragment.vm.selectedCropfieldId = (spinner.selectedItem as? CropfieldSpinnerAdapter.CropfieldSpinnerItem)?.guid
    }

    /**
     * The previously selected id stays in the view model.
     */
    override fun onNothingSelected() {
        // do nothing
    }
}
