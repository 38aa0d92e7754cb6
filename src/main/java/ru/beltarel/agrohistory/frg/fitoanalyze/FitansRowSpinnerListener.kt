package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.commons.adapters.FitanSpinnerAdapter
import ru.beltarel.agrohistory.obj.FitanLite

/**
 * Forwards multi-selection changes as a whole list rather than single positions.
 */
internal class FitansRowSpinnerListener(private val onItemsSelected: (List<FitanLite>) -> Unit, private val fitansAdapter: FitanSpinnerAdapter) : OnItemSelectedListener {
    /**
     * This is called when a item is selected
     *
     * @param view     The view of the selected item
     * @param position The position of the selected item
     * @param id       The id of the selected item
     */
    override fun onItemSelected(
        view: View,
        position: Int,
        id: Long
    ) {
        // Ignores position and id and reports every checked item, so the callback always gets the
        // full current selection.
        onItemsSelected(fitansAdapter.checkedItems)
    }

    /**
     * This is called when nothing is selected
     */
    override fun onNothingSelected() {
    }
}
