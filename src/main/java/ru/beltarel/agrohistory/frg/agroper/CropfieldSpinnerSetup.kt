/*
 * Setup callback for the field spinner that sets its empty-selection hint. When a recommendation
 * exists, it also restores the checked fields from the view model before the selection listener is
 * attached.
 */
package ru.beltarel.agrohistory.frg.agroper

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.databinding.SubfragmentAgroperInfoBinding

class CropfieldSpinnerSetup(private val binding: SubfragmentAgroperInfoBinding, private val fragment: AgroperCardFragment) : (SearchableSpinner) -> Unit {
    override fun invoke(spinner: SearchableSpinner) {
        (binding.spnAgroperField.adapter as? CropfieldSpinnerAdapter)?.nothingSelectedHint = AgrohistoryApp.getStringRes(R.string.select_field)
        // The listener stays detached while the checks and the selection are changed, so
        // CropfieldSelectionListener does not overwrite selectedFields during this setup.
        binding.spnAgroperField.setOnItemSelectedListener(null)
        if (fragment.vm.recommendation != null) {
            @Suppress("UNCHECKED_CAST")
            (binding.spnAgroperField.adapter as? CropfieldSpinnerAdapter)?.setCheckedItems(fragment.vm.selectedFields.map { it.cropfieldId })
            // Index -1 clears the single selection and leaves only the checked items.
            binding.spnAgroperField.setSelectedItem(-1)
        }
        binding.spnAgroperField.setOnItemSelectedListener(CropfieldSelectionListener(binding, fragment))
    }
}
