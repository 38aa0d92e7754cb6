/*
 * Restores the spinner selection, preferring vm.selectedFieldId and falling back to
 * vm.detectedFieldId, then reattaches the change listener.
 */
package ru.beltarel.agrohistory.frg.croppile

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner

import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter

class FieldSpinnerSetup(private val vm: CropPileViewModel) :
    (SearchableSpinner) -> Unit {
    override fun invoke(spinner: SearchableSpinner) {
        // Detaching first keeps the programmatic selection from reaching
        // FieldSpinnerItemSelectedListener, which would reset manualLocation and open the map.
        spinner.setOnItemSelectedListener(null)
        var selectedIndex = vm.selectedFieldId?.let {
            val adapter = spinner.adapter as CropfieldSpinnerAdapter
            adapter.findItemPositionById(it)
        }
        // Null here means vm.selectedFieldId was null or the adapter lookup gave null.
        if (selectedIndex == null) {
            selectedIndex = vm.detectedFieldId?.let {
                val adapter = spinner.adapter as CropfieldSpinnerAdapter
                adapter.findItemPositionById(it)
            }
        }
        // If neither id gives a position, -1 is passed.
        spinner.setSelectedItem(selectedIndex ?: -1)
        spinner.setOnItemSelectedListener(FieldSpinnerItemSelectedListener(spinner, vm))
    }
}
