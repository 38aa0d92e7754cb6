/*
 * Copies the guid of the spinner's newly chosen stage into the view model's cultureStageId.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.commons.adapters.CultureStageSpinnerAdapter

class CultureStageSpinnerListener(
    private val vm: RecommendationViewModel,
    private val spinner: SearchableSpinner,
) : OnItemSelectedListener {
    override fun onItemSelected(view: View?, position: Int, id: Long) {
        // The item is read from the spinner, not from the position argument. If it is not a
        // CultureStageSpinnerItem, the as? cast yields null and cultureStageId becomes null.
        val spinnerItem = spinner.selectedItem as? CultureStageSpinnerAdapter.CultureStageSpinnerItem
        vm.cultureStageId = spinnerItem?.guid
    }

    /**
     * Clearing the selection leaves cultureStageId unchanged.
     */
    override fun onNothingSelected() {}
}
