/*
 * Binds the field spinner to crop fields through CropfieldSpinnerAdapter, passing an autodetection
 * label, the preselected field's featureId and a callback that hands the spinner to
 * FieldSpinnerSetup.
 */
package ru.beltarel.agrohistory.frg.croppile

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter

class FieldSpinnerInit(
    private val fragment: CropPileFragment,
    private val vm: CropPileViewModel,
) : (SearchableSpinner) -> Unit {
    override fun invoke(spinnerView: SearchableSpinner) {
        CropfieldSpinnerAdapter.initCropfieldSpinner(
            fragment.viewLifecycleOwner,
            spinnerView,
            if (vm.detectedFieldId == null) {
                AgrohistoryApp.getStringRes(R.string.field_autodetection_undefined)
            } else {
                AgrohistoryApp.getStringRes(R.string.field_autodetection, vm.detectedField!!.name)
            },
            vm.selectedField?.featureId,
            null,
            checkable = false,
        ) { spinner ->
            FieldSpinnerSetup(vm).invoke(spinner)
        }
    }
}
