/*
 * Update callback for the spinner composable that binds the culture adapter, preselects the view
 * model's culture and attaches the selection listener.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CultureSpinnerAdapter

class CultureSpinnerSetup(
    private val viewModel: RecommendationViewModel,
    private val culturesAdapter: CultureSpinnerAdapter,
    private val onItemsSelected: (cultureGuid: String) -> Unit
) : (SearchableSpinner) -> Unit {
    override fun invoke(spinner: SearchableSpinner) {
        // In test mode the spinner is left unconfigured.
        if (viewModel.testMode) return

        SearchableSpinnerAdapter.initSpinner(
                spinner,
                culturesAdapter
        )
        spinner.setClearButtonVisible(true)
        // Detached first so any event raised by the programmatic setSelectedItem below does not
        // reach onItemsSelected.
        spinner.setOnItemSelectedListener(null)
        spinner.setSelectedItem(culturesAdapter.findItemPositionById(viewModel.cultureId))
        spinner.setOnItemSelectedListener(CultureSpinnerItemSelectedListener(onItemsSelected, spinner))
    }
}
