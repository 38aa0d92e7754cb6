/*
 * Reacts to a user picking a field: the chosen item's guid replaces vm.selectedFieldId, any manual
 * location is cleared and opening the map is posted to the main thread.
 */
package ru.beltarel.agrohistory.frg.croppile

import android.os.Handler
import android.os.Looper
import android.view.View

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener

import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter

class FieldSpinnerItemSelectedListener(
    private val spinner: SearchableSpinner,
    private val vm: CropPileViewModel,
) : OnItemSelectedListener {
    override fun onItemSelected(
        view: View?,
        position: Int,
        id: Long,
    ) {
        val obj = spinner.selectedItem
        // An item that is not a CropfieldSpinnerItem gives a null guid, which clears the selected
        // field.
        val item = obj as? CropfieldSpinnerAdapter.CropfieldSpinnerItem

        val newGuid = item?.guid
        // Picking the already selected field changes nothing and opens no map.
        if (newGuid != vm.selectedFieldId) {
            vm.selectedFieldId = newGuid
            vm.manualLocation = null
            Handler(Looper.getMainLooper()).post(FieldSpinnerOpenMap(vm))

        }
    }

    override fun onNothingSelected() {
    }
}
