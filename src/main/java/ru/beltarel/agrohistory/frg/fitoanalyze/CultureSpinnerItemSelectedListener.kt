/*
 * Spinner listener that reads the selected culture's guid from the spinner itself, not from
 * position or id, and passes it to onItemsSelected.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.commons.adapters.CultureSpinnerAdapter

class CultureSpinnerItemSelectedListener(
    private val onItemsSelected: (cultureGuid: String) -> Unit,
    private val spinner: SearchableSpinner
) : OnItemSelectedListener {
    override fun onItemSelected(view: View?, position: Int, id: Long) {
        // An item that is not a CultureSpinnerItem, or no item, yields an empty guid rather than
        // null.
        val cultureGuid = (spinner.selectedItem as? CultureSpinnerAdapter.CultureSpinnerItem)?.guid ?: ""
        onItemsSelected(cultureGuid)
    }

    override fun onNothingSelected() {
        // do nothing
    }
}
