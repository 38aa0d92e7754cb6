/*
 * Prepares a searchable spinner for choosing inspections. It binds the adapter, resets the
 * selection, then attaches a listener that passes the adapter's checked items to the callback on
 * each selection.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.FitanSpinnerAdapter
import ru.beltarel.agrohistory.obj.FitanLite

internal class FitansRowSpinnerSetup(private val vm: RecommendationViewModel, private val fitansAdapter: FitanSpinnerAdapter, private val onItemsSelected: (List<FitanLite>) -> Unit): ((SearchableSpinner) -> Unit) {
    override fun invoke(searchableSpinner: SearchableSpinner) {
        // Skip this in tests
        if (vm.testMode) return
        SearchableSpinnerAdapter.initSpinner(searchableSpinner, fitansAdapter)
        // The listener is detached before the selection is reset to -1 (no item), so a listener
        // from an earlier setup cannot receive that reset. The new listener is attached only
        // afterwards.
        searchableSpinner.setOnItemSelectedListener(null)
        searchableSpinner.setSelectedItem(-1)
        searchableSpinner.setOnItemSelectedListener(FitansRowSpinnerListener(onItemsSelected, fitansAdapter))
    }
}
