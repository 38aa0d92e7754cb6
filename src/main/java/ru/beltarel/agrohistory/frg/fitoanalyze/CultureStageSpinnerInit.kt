/*
 * Sets up the culture stage spinner in three steps. It binds the stage adapter, preselects the
 * view model's stored stage, and then attaches a listener that writes later choices back to the
 * view model.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CultureStageSpinnerAdapter

internal class CultureStageSpinnerInit(
    private val vm: RecommendationViewModel,
    private val stagesAdapter: CultureStageSpinnerAdapter
) : (SearchableSpinner) -> Unit {
    override fun invoke(spinner: SearchableSpinner) {
        if (vm.testMode) return

        SearchableSpinnerAdapter.initSpinner(spinner, stagesAdapter)
        // The listener is detached while preselecting, so the setSelectedItem call cannot reach
        // it. It is attached again only after the stored stage is shown.
        spinner.setOnItemSelectedListener(null)
        spinner.setSelectedItem(stagesAdapter.findItemPositionById(vm.cultureStageId))
        spinner.setOnItemSelectedListener(CultureStageSpinnerListener(vm, spinner))
    }
}
